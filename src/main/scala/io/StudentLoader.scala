/*
 * Loads the class pawnrace.PawnRace from pawnrace.jar in a given directory and calls its playGame
 * method by reflection. StudentLoader builds the class loader. StudentProxy makes one instance of
 * that class and passes 'W' or 'B' for the player colour.
 */
package io

import java.io.File
import java.io.{BufferedReader, PrintWriter, Reader, Writer}
import java.net.{URLClassLoader, URLDecoder}
import java.nio.file.Paths

import game.{Black, PlayerColour, White}

class StudentProxy private[io](studentCode: Class[?]) {
  private val inst = studentCode.getDeclaredConstructor().newInstance()
  /**
   * Instance and method lookup happen at construction, so a missing no-argument constructor or
   * matching playGame fails at once.
   */
  private val method = studentCode.getDeclaredMethod("playGame", classOf[Char], classOf[PrintWriter], classOf[BufferedReader])

  def playGame(player: PlayerColour, writer: Writer, reader: Reader): Unit =
    player match
      case White => playGame('W', new PrintWriter(writer, true), new BufferedReader(reader))
      case Black => playGame('B', new PrintWriter(writer, true), new BufferedReader(reader))

  private def playGame(colour: Char, writer: PrintWriter, reader: BufferedReader): Unit =
    method.invoke(inst, colour, writer, reader)
}

object StudentLoader {
  val ClassName = "pawnrace.PawnRace"

  /**
   * For a directory ending in kotlinpawnrace_abc this returns abc; any other final name throws.
   */
  def getUsername(studentDir: String): String =
    val path = Paths.get(studentDir)
    path.getFileName.toString match
      case s"kotlinpawnrace_$username" => username
      case _ => throw new IllegalArgumentException(
        "Username must be provided in form \"kotlinpawnrace_yourusername\""
      )

  def apply(studentDir: String): StudentProxy =
    val file = new File(studentDir, "pawnrace.jar")
    val url = file.toURI.toURL
    // The URL path is percent-decoded so the file check also works for paths containing spaces.
    val absPath = URLDecoder.decode(url.getPath, "utf-8")
    if new File(absPath).isFile
    then
      // Initialise student's AI
      val loader = new URLClassLoader(Array(url), this.getClass.getClassLoader)
      new StudentProxy(Class.forName(ClassName, true, loader))
    else throw new java.io.FileNotFoundException(s"Cannot find ${file.toPath}")
}
