/*
 * Exercises the move rules through validMove, GameState.move and ensureGameNotOver, from one start
 * with White's gap on file a and Black's on h. play applies text moves as a player would send them
 * and fails the test on any refusal. whiteHRunner skips validation to build positions directly
 * from Move values. refused checks that a move is rejected as a forfeit of the mover that carries
 * the same text.
 */
package game

import game.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class RulesTest {
  /** White's gap on a, Black's on h */
  private val start = GameState(File('a'), File('h'))

  /** Plays each (colour, text) move as Main checks it */
  private def play(state: GameState, moves: (PlayerColour, String)*): GameState =
    // Colours need not alternate, so one side can make several moves in a row to set up a
    // position.
    moves.foldLeft(state) { case (s, (colour, text)) => s.move(validMove(colour, text, s).fold(over => fail(over.toString), identity)) }

  /** A position set up by moving White's h-pawn along the path, taking whatever stands there */
  private def whiteHRunner(path: String*): GameState =
    ("h2" +: path).sliding(2).foldLeft(start) { case (s, Seq(from, to)) =>
      // A move counts as a capture exactly when the destination square is occupied. This lets the
      // h-pawn sweep sideways along a rank.
      s.move(Move(White, Pos(from), Pos(to), if s.board(Pos(to)).isEmpty then Peaceful else Capture))
    }

  private def refused(colour: PlayerColour, text: String, state: GameState): Unit =
    validMove(colour, text, state) match {
      // The backticks require the forfeit's colour and text to equal the ones given.
      case Left(Forfeit(`colour`, InvalidMoveException(`text`, _))) =>
      case other => fail(s"$text gave $other")
    }

  @Test def singleAndDoubleStepsFromText(): Unit = {
    // An upper-case file letter is accepted, as "D5" shows.
    val state = play(start, White -> "e3", Black -> "D5")
    assertEquals(Some(White), state.board(Pos("e3")))
    assertEquals(None, state.board(Pos("e2")))
    assertEquals(Some(Black), state.board(Pos("d5")))
    assertTrue(state.pieces(Black).contains(Pos("d5")))
    assertFalse(state.pieces(Black).contains(Pos("d7")))
  }

  @Test def aDoubleStepOverAPieceAndTextThatIsNoLegalMoveAreRefused(): Unit = {
    // Black's e-pawn stops on e3, right in front of White's e2 pawn, so White's double step to e4
    // would pass over it.
    val blocked = play(start, Black -> "e5", Black -> "e4", Black -> "e3")
    refused(White, "e4", blocked)
    // None of these texts is a legal move for White in this position.
    List("e9", "exe5", "", "e5").foreach(refused(White, _, blocked))
  }

  @Test def aCaptureRemovesTheTakenPawn(): Unit = {
    val state = play(start, White -> "e4", Black -> "d5", White -> "exd5")
    assertEquals(Some(White), state.board(Pos("d5")))
    // Black starts with seven pawns because of its gap on h, and one has been taken.
    assertEquals(6, state.pieces(Black).size)
    assertFalse(state.pieces(Black).contains(Pos("d5")))
  }

  @Test def enPassantOnlyRightAfterTheDoubleStep(): Unit = {
    // Black's double step lands beside White's pawn on e5, which sets up the en passant capture.
    val passed = play(start, White -> "e4", White -> "e5", Black -> "d5")
    val taken = play(passed, White -> "exd6")
    assertEquals(None, taken.board(Pos("d5")))
    assertEquals(Some(White), taken.board(Pos("d6")))
    assertFalse(taken.pieces(Black).contains(Pos("d5")))
    // After one more move by each side, the same capture is no longer allowed.
    refused(White, "exd6", play(passed, White -> "b3", Black -> "g6"))
  }

  @Test def theGameEndsOnTheLastRankWhenEveryPawnIsTakenOrWhenTheOtherSideCannotMove(): Unit = {
    // Reaching h6 is not the last rank, so the game goes on.
    assertEquals(Right(()), ensureGameNotOver(White, play(start, White -> "h4", White -> "h5", White -> "h6")))
    assertEquals(Left(Win(White)), ensureGameNotOver(White, play(start, White -> "h4", White -> "h5", White -> "h6", White -> "h7", White -> "h8")))
    // Moving from g7 to a7 takes all seven of Black's pawns, so White wins.
    assertEquals(Left(Win(White)), ensureGameNotOver(White, whiteHRunner("g7", "f7", "e7", "d7", "c7", "b7", "a7")))
    // Black's last pawn on a7 is blocked by White's on a6 and has nothing to take
    assertEquals(Left(Draw), ensureGameNotOver(White, whiteHRunner("g7", "f7", "e7", "d7", "c7", "b7", "a6")))
  }
}
