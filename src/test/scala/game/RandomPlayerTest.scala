package game

import java.io.{StringReader, StringWriter}

import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

import scala.util.Try

class RandomPlayerTest {
  /** White's opening move for gaps c and g; the game then ends when the reader runs dry */
  private def firstMove(): String = {
    val out = new StringWriter
    Try(RandomPlayer.playGame(White, out, new StringReader("cg\n")))
    out.toString.linesIterator.next()
  }

  @Test def theOpeningMoveIsPickedAtRandomAmongTheValidOnes(): Unit = {
    val moves = List.fill(30)(firstMove()).toSet
    assertTrue(moves.size > 1, moves.toString)
    assertTrue(moves.subsetOf(Set("a3", "a4", "b3", "b4", "d3", "d4", "e3", "e4", "f3", "f4", "g3", "g4", "h3", "h4")), moves.toString)
  }
}
