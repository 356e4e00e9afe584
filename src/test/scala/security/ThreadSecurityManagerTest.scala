/*
 * Installs ThreadSecurityManager for one body at a time and checks what it refuses to threads of
 * the student group and what it lets other threads do. sandboxed swaps the manager in and restores
 * the previous one in finally, running the body on a new thread of the student group unless
 * restricted is false. refusal turns a SecurityException into its message and fails on anything
 * else.
 */
package security

import java.io.{FileInputStream, FileOutputStream}
import java.net.{InetAddress, ServerSocket, Socket}
import java.nio.file.{Files, Path}
import java.util.concurrent.CountDownLatch

import io.Threads
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

import scala.util.Try

class ThreadSecurityManagerTest {
  private val student = new ThreadGroup("student-threads")
  private val other = new ThreadGroup("other-threads")
  private val file = Files.createTempFile("sandbox", ".txt")

  /** Runs body under the manager, on a thread of the student's group unless told otherwise; gives what it threw */
  private def sandboxed(body: => Unit, restricted: Boolean = true): Option[Throwable] = {
    val previous = System.getSecurityManager
    var thrown: Option[Throwable] = None
    // Both groups are handed to the manager, so the tests can show that one group may not reach
    // into the other.
    System.setSecurityManager(new ThreadSecurityManager(Set(student, other)))
    try {
      if restricted then {
        // The worker sets thrown, and join makes that write visible to this thread before thrown
        // is returned.
        val thread = new Thread(student, () => thrown = Try(body).failed.toOption)
        thread.start()
        thread.join()
      } else thrown = Try(body).failed.toOption
    } finally System.setSecurityManager(previous)
    thrown
  }

  private def refusal(body: => Unit): String = sandboxed(body) match {
    case Some(refused: SecurityException) => refused.getMessage
    case other => fail(s"not refused: $other")
  }

  /**
   * Gives a fresh temporary file of exactly the given size.
   */
  private def sized(bytes: Int): Path = Files.write(Files.createTempFile("sandbox", ".bin"), new Array[Byte](bytes))

  @Test def aStudentsThreadMayNotWriteDeleteRunExitConnectListenOrReplaceTheManager(): Unit = {
    assertTrue(refusal(new FileOutputStream(file.toFile)).startsWith("No files can be written to"))
    assertTrue(refusal(file.toFile.delete()).startsWith("Cannot delete files"))
    assertTrue(refusal(Runtime.getRuntime.exec("true")).startsWith("Use of command-line tools is prohibited"))
    // checkExit is called directly on the manager that is installed.
    assertTrue(refusal(System.getSecurityManager.checkExit(0)).startsWith("Students are not allowed to forcibly exit"))
    assertTrue(refusal(new Socket(InetAddress.getLoopbackAddress, 9)).startsWith("Students are not allowed to make web connections!"))
    assertTrue(refusal(new ServerSocket(0)).startsWith("Why are you listening to a port?"))
    assertTrue(refusal(System.setSecurityManager(null)).startsWith("Nice try"))
  }

  @Test def aStudentsThreadsStayWithinTheirLimitAndTheirOwnGroup(): Unit = {
    val release = new CountDownLatch(1)
    var started = 0
    // Each thread waits on the latch so that all of them stay alive. The loop ends at the first
    // refused start, and started counts the threads that did start.
    val message = refusal((1 to 64).foreach { _ => new Thread(() => release.await()).start(); started += 1 })
    // Opening the latch lets the waiting threads finish.
    release.countDown()
    // Only the text before the first '(' is compared.
    assertEquals(s"Student must not have more than ${Threads.PerPlayerCores} simultaneous threads", message.takeWhile(_ != '(').trim)
    // The body's own thread is already in the student group, and one fewer than the limit of new
    // threads is expected to start.
    assertEquals(Threads.PerPlayerCores - 1, started)
    assertTrue(refusal(new Thread(other, () => ())).startsWith("Students are not allowed to interact with another person's thread group!"))
    val outside = Thread.currentThread()
    // setPriority targets the test's own thread, which belongs to neither group.
    assertTrue(refusal(outside.setPriority(outside.getPriority)).startsWith("Students are not allowed to interact with threads outside"))
  }

  @Test def aStudentsThreadMayReadUpToMaxFileReadBytesEachFileCountedOnce(): Unit = {
    // For example, if MaxFileRead is 1000, the files hold 501 and 500 bytes. Reading the 501-byte
    // file twice counts 501, while reading both counts 1001, which is over the limit.
    val (half, otherHalf) = (sized(ThreadSecurityManager.MaxFileRead / 2 + 1), sized(ThreadSecurityManager.MaxFileRead / 2))
    assertEquals(None, sandboxed { new FileInputStream(half.toFile).close(); new FileInputStream(half.toFile).close() })
    assertTrue(refusal { new FileInputStream(half.toFile).close(); new FileInputStream(otherHalf.toFile).close() }
      .startsWith(s"Student has read more than ${ThreadSecurityManager.MaxFileRead} bytes of data"))
  }

  @Test def aThreadOutsideTheStudentsGroupsIsNotRefused(): Unit =
    // With restricted false, the body runs on the caller's thread, outside both groups.
    assertEquals(None, sandboxed({ new FileOutputStream(file.toFile).close(); file.toFile.delete(); new ServerSocket(0).close() }, restricted = false))
}
