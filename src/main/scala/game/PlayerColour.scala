/*
 * Describes the two pawn sides: each colour gives its opponent, its forward direction, its
 * starting and winning ranks, and a display piece. allMoves and canReach build on forward and
 * backward, while the companion swaps or replaces both pieces.
 */
package game

import util.Random

sealed trait PlayerColour {

  def other: PlayerColour

  final def piece: String = _piece

  protected var _piece: String

  /** All positions a pawn can move to from a given position, flagged true for diagonal moves */
  private[game] def allMoves(pos: Pos): List[(Pos, Boolean)] = {
    val inFront = forward(pos)
    List(
      inFront.verify.map((_, false)),
      forward(inFront).verify.filter(_ => pos.y == startingRank).map((_, false)),
      inFront.verify.flatMap(_.left).map((_, true)),
      inFront.verify.flatMap(_.right).map((_, true)),
    ).flatten
  }

  /** All positions from which a straight move can reach a given position */
  final private[game] def canReach(pos: Pos): List[Pos] = List(
    backward(pos).verify,
    Some(backward(backward(pos))).filter(_.y == startingRank),
  ).flatten

  private[game] def forward(pos: Pos): Pos

  private[game] def backward(pos: Pos): Pos

  private[game] val startingRank: Rank

  private[game] val winningRank: Rank

  /**
   * Private to PlayerColour, so only the trait and its companion can reassign pieces.
   */
  final private[PlayerColour] def piece_=(newPiece: String): Unit = _piece = newPiece

}

case object White extends PlayerColour {
  /**
   * Lazy, so the two objects can name each other without reading one still initialising.
   */
  override lazy val other = Black

  var _piece: String = "♙"

  override def forward(pos: Pos): Pos = pos.copy(y = pos.y + 1)

  override def backward(pos: Pos): Pos = pos.copy(y = pos.y - 1)

  override val startingRank = Rank.mkUnsafe('2')
  override val winningRank = Rank.mkUnsafe('8')
}

case object Black extends PlayerColour {
  override lazy val other = White

  var _piece: String = "♟"

  override def forward(pos: Pos): Pos = pos.copy(y = pos.y - 1)

  override def backward(pos: Pos): Pos = pos.copy(y = pos.y + 1)

  override val startingRank = Rank.mkUnsafe('7')
  override val winningRank = Rank.mkUnsafe('1')
}

object PlayerColour {

  def randomPlayerColours(): (PlayerColour, PlayerColour) = if (Random.nextBoolean) (White, Black) else (Black, White)

  /**
   * The temporary keeps White's original piece once it is overwritten.
   */
  def invertPieceColours(): Unit = {
    val col = White.piece
    White.piece = Black.piece
    Black.piece = col
  }

  def asciiColours(): Unit = {
    White.piece = "W"
    Black.piece = "B"
  }

}
