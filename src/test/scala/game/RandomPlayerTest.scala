/*
 * Tests RandomPlayer on its own, by feeding it gaps on a reader and reading its first output line.
 * It also pairs two of them through connect, with the test relaying each move as Main does until
 * the rules end the game, then checks that both games return.
 */
package game

import java.io.{StringReader, StringWriter}

import game.*
import io.Interactor
import io.io.connect
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

import scala.concurrent.{Await, ExecutionContext}
import scala.concurrent.duration.*
import scala.util.Try

class RandomPlayerTest {
  /** White's opening move for gaps c and g; the game then ends when the reader runs dry */
  private def firstMove(): String = {
    val out = new StringWriter
    // Try absorbs the failure that follows once the reader has no more lines.
    Try(RandomPlayer.playGame(White, out, new StringReader("cg\n")))
    out.toString.linesIterator.next()
  }

  @Test def theOpeningMoveIsPickedAtRandomAmongTheValidOnes(): Unit = {
    // Thirty openings are drawn. Every one coming out the same from 14 valid moves would be very
    // unlikely.
    val moves = List.fill(30)(firstMove()).toSet
    assertTrue(moves.size > 1, moves.toString)
    // With gaps on c and g, only the other six files have pawns, each with a single or a double
    // step.
    assertTrue(moves.subsetOf(Set("a3", "a4", "b3", "b4", "d3", "d4", "e3", "e4", "f3", "f4", "g3", "g4", "h3", "h4")), moves.toString)
  }

  /** Two random players, joined as Main joins them; neither gets another line once the game is over */
  @Test def eachSideReturnsWhenTheGameEndsWithoutWaitingForAnotherLine(): Unit = {
    given ExecutionContext = ExecutionContext.global
    // connect hands each game a writer and a reader and gives a future for its end. Interactor(r1,
    // w1) reads what White's game writes and writes what it reads.
    val (white, black, done) = connect(RandomPlayer.playGame(White, _, _))((w1, r1, f1) =>
      connect(RandomPlayer.playGame(Black, _, _))((w2, r2, f2) => (Interactor(r1, w1), Interactor(r2, w2), f1 zip f2)))
    // Black's side chooses the gaps, and both sides are then told the same pair.
    val (gapWhite, gapBlack) = black.askGaps().get
    white.tellGaps(gapWhite, gapBlack)
    black.tellGaps(gapWhite, gapBlack)

    def relay(colour: PlayerColour, mover: Interactor, other: Interactor, state: GameState): Unit = {
      val move = validMove(colour, mover.askMove().get, state).fold(over => fail(over.toString), identity)
      other.tellMove(move)
      val next = state.move(move)
      // Once ensureGameNotOver gives a Left, relay stops, so no side is sent another move.
      if ensureGameNotOver(colour, next).isRight then relay(colour.other, other, mover, next)
    }
    relay(White, white, black, GameState(gapWhite, gapBlack))
    // Both games must finish within five seconds of the last move, without being sent another
    // line.
    Await.result(done, 5.seconds)
  }
}
