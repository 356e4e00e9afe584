/*
 * Reads moves and gap files from a reader and writes them to a writer, one line per message; each
 * read returns a Try rather than throwing.
 */
package io

import java.io.{BufferedReader, PrintWriter, Reader, Writer}
import scala.concurrent.duration.*
import scala.util.Try

import game.{File, Move}

class Interactor(_in: Reader, _out: Writer) {
  /**
   * A line not finished within five seconds makes the read fail.
   */
  private val in = new BufferedReader(new TimeoutReader(_in, 5.seconds))
  private val out = new PrintWriter(_out, true)

  def askMove(): Try[String] = Try(in.readLine())

  def askGaps(): Try[(File, File)] = for {
    line <- Try(in.readLine())
    // Input that is not exactly two characters, or end of input, yields a Failure.
    List(whiteGap, blackGap) = line.toList
    blackGap <- Try(File(blackGap))
    whiteGap <- Try(File(whiteGap))
  } yield (whiteGap, blackGap)

  def tellMove(move: Move): Unit = out.println(move)

  def tellGaps(whiteGap: File, blackGap: File): Unit = out.println(s"$whiteGap$blackGap")

  def close(): Unit = { in.close(); out.close() }
}
