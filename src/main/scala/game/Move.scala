/*
 * Records who moves, from where, to where and of which kind; peaceful moves print only the target,
 * while every other kind prints the origin's x, then "x", then the target.
 */
package game

sealed private[game] trait MoveType
private[game] case object Peaceful extends MoveType
private[game] case object Capture extends MoveType
private[game] final case class EnPassant(attacking: Pos) extends MoveType

/**
 * Outside the game package a Move can be read but not constructed.
 */
final case class Move private[game] (player: PlayerColour,
                                     from: Pos,
                                     to: Pos,
                                     moveType: MoveType) {

  override def toString = moveType match {
    case Peaceful => s"${to}"
    case _ => s"${from.x}x${to}"
  }
}
