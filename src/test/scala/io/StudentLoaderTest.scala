/*
 * Checks two ways StudentLoader refuses a submission path: a directory name without the
 * kotlinpawnrace_ prefix, and a directory that holds no pawnrace.jar.
 */
package io

import java.io.FileNotFoundException
import java.nio.file.Files

import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class StudentLoaderTest {
  @Test def theUsernameComesFromTheDirectoryName(): Unit = {
    // The username is the text after the prefix in the last path element.
    assertEquals("abc123", StudentLoader.getUsername("submissions/kotlinpawnrace_abc123"))
    assertThrows(classOf[IllegalArgumentException], () => StudentLoader.getUsername("submissions/pawnrace_abc123"))
  }

  @Test def aDirectoryWithoutPawnraceJarIsRefused(): Unit =
    assertThrows(classOf[FileNotFoundException], () => StudentLoader(Files.createTempDirectory("kotlinpawnrace_empty").toString))
}
