/*
 * Game rules: building results, detecting the end of a game and validating moves given either as
 * coordinates or as text. ensureGameNotOver runs after a side moves. That side wins by reaching
 * its winning rank or removing every opposing piece, the game is a draw if the opponent has no
 * valid reply, and otherwise play continues. The text overload of validMove finds a source square
 * and then defers to the coordinate overload, turning any failure into a forfeit.
 */
package game

import scala.util.Try

package object game {
  val draw: Draw.type = Draw

  def win(colour: PlayerColour): Win =
    Win(colour)

  def forfeit(colour: PlayerColour, reason: Throwable): Forfeit =
    Forfeit(colour, reason)

  def ensureGameNotOver(
      colour: PlayerColour,
      state: GameState
  ): Either[GameOver, Unit] = {
    val other = colour.other
    if (
      state.board(colour.winningRank).exists(_.contains(colour)) ||
      state.pieces(other).isEmpty
    )
      Left(win(colour))
    else {
      // The side to move next is checked. If it has no valid move, the game is drawn.
      val allOtherMoves = for {
        piece <- state.pieces(other)
        (to, captures) <- other.allMoves(piece)
        move <- validMove(other, piece, to, captures, state)
      } yield move

      if (allOtherMoves.isEmpty)
        Left(draw)
      else
        Right(())
    }
  }

  private def findCaptureType(
      colour: PlayerColour,
      dest: Pos,
      state: GameState
  ): Option[MoveType] = {
    // Capitalised so the pattern below compares against the opponent colour instead of binding a
    // new name.
    val Opponent = colour.other

    // An opposing piece on dest means a normal capture. Otherwise en passant applies only if
    // passantPossible targets dest.
    state.board(dest).collect { case Opponent => Capture } orElse
      state.passantPossible.collect { case (`dest`, killed) =>
        EnPassant(killed)
      }
  }

  def validMove(
      colour: PlayerColour,
      src: Pos,
      dest: Pos,
      captures: Boolean,
      state: GameState
  ): Option[Move] =
    if (captures)
      findCaptureType(colour, dest, state).map(Move(colour, src, dest, _))
    else if (state.board(dest).isEmpty)
      // A move to an empty square may go one rank, or two if the square in between is also empty.
      src.y.distTo(dest.y) match {
        case 1 => Some(Move(colour, src, dest, Peaceful))
        case 2 if state.board(colour.forward(src)).isEmpty =>
          Some(Move(colour, src, dest, Peaceful))
        case _ => None
      }
    else None

  def validMove(
      colour: PlayerColour,
      str: String,
      state: GameState
  ): Either[GameOver, Move] = {
    // For "bxc5", the source file is b, the destination is c5, and they must be one file apart;
    // the source is the first square that reaches b5. For "e4", it is the first own piece that can
    // reach e4.
    val lower = str.toLowerCase
    val captures = lower.contains('x')

    {
      if (captures) {
        for {
          startingFile <- Try(File(lower(0))).toOption
          dest <- Try(Pos(lower.substring(2))).toOption
          if dest.x.distTo(startingFile) == 1
          src <- colour
            .canReach(Pos(startingFile, dest.y))
            .headOption
            .withFilter(state.board(_).contains(colour))
          move <- validMove(colour, src, dest, captures = true, state)
        } yield move
      } else {
        for {
          dest <- Try(Pos(lower)).toOption
          src <- colour
            .canReach(dest)
            .find(state.board(_).contains(colour))
          move <- validMove(colour, src, dest, captures = false, state)
        } yield move
      }
    }.toRight(forfeit(colour, InvalidMoveException(str, state.board)))
  }
}
