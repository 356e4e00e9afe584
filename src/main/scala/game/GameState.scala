/*
 * Keeps a two-colour game position in two parallel forms, a rank-by-file grid of colours and a
 * per-colour set of occupied squares. GameState.move hands the same Move to Board.move and
 * Pieces.move, so the two views agree only while moves go through it. After a two-rank advance it
 * records the passed-over square and the landing square; any other move clears that record.
 */
package game

import Board.{Piece, Vector2D}

import scala.annotation.tailrec

object GameState:
  def apply(whiteGap: File, blackGap: File): GameState =
    // A new game has no en passant target.
    GameState(Board(whiteGap, blackGap), Pieces(whiteGap, blackGap), None)

final case class GameState private(board: Board, pieces: Pieces, passantPossible: Option[(Pos, Pos)]):
  def move(m: Move): GameState =
    // For a move from b2 to b4, this stores the square one step forward of b2, paired with b4.
    copy(board.move(m), pieces.move(m),
      if (m.from.y distTo m.to.y) == 2
      then Some((m.player.forward(m.from), m.to))
      else None
    )

final case class Board private(grid: Vector[Vector[Option[Piece]]]):
  @tailrec
  private[game] def move(m: Move): Board =
    m match
      // En passant: clear the captured pawn, then make the move as a peaceful one
      case Move(_, _, _, EnPassant(ap)) =>
        // The pawn taken en passant is not on the destination square, so it must be cleared before
        // the move is replayed.
        val updatedBoard = Board(grid updatedPos(ap, None))
        updatedBoard.move(m.copy(moveType = Peaceful))
      // Ordinary captures need no case here, because writing the mover's colour into `to`
      // overwrites the piece that stood there.
      case Move(player, from, to, _) =>
        Board(grid.updatedPos(from, None).updatedPos(to, Some(player)))

  def apply(pos: Pos): Option[Piece] =
    grid(pos.y.toInt)(pos.x.toInt)

  def apply(rank: Rank): Vector[Option[Piece]] =
    grid(rank.toInt)

  override def toString: String =
    val rowLabels: String = "  A B C D E F G H"
    val gridRep =
      grid.zipWithIndex.map((row, idx) =>
        val rank = new Rank(idx)
        row.map(_.fold(".") (_.piece))
          .mkString(s"$rank ", " ", s" $rank")
      ).reverse.mkString("\n")
    s"$rowLabels\n$gridRep\n$rowLabels"

object Board:
  private[Board] type Piece = PlayerColour

  implicit class Vector2D[A](v: Vector[Vector[A]]):
    def updatedPos(pos: Pos, x: A): Vector[Vector[A]] = updated2D(pos.x, pos.y, x)
    def updated2D(file: File, rank: Rank, x: A): Vector[Vector[A]] =
      v.updated(rank.toInt, v(rank.toInt).updated(file.toInt, x))

  def apply(whiteGap: File, blackGap: File): Board =
    val emptyRow: Vector[Option[Piece]]      = Vector.fill(8)(Option.empty)
    val whiteRow: Vector[Option[Piece]]      = Vector.fill(8)(Some(White)).updated(whiteGap.toInt, None)
    val blackRow: Vector[Option[Piece]]      = Vector.fill(8)(Some(Black)).updated(blackGap.toInt, None)
    Board(
      Vector.tabulate(8) {
        // The uppercase names are matched as constants against the starting ranks; they do not
        // bind new variables.
        case Board.WhiteRank => whiteRow
        case Board.BlackRank => blackRow
        case _ => emptyRow
      }
    )

  private val WhiteRank: Int = White.startingRank.toInt
  private val BlackRank: Int = Black.startingRank.toInt

final case class Pieces private(pieces: Map[PlayerColour, Set[Pos]]):
  @tailrec
  private[game] def move(m: Move): Pieces =
    m match
      case Move(_, _, _, EnPassant(ap)) =>
        // This removes the captured pawn at ap from the opponent's set, not m.to.
        val updatedPieces = Pieces(pieces.updatedWith(m.player.other)(_.map(_ - ap)))
        updatedPieces.move(m.copy(moveType = Peaceful))
      case Move(_, _, _, Capture) =>
        val updatedPieces = Pieces(pieces.updatedWith(m.player.other)(_.map(_ - m.to)))
        updatedPieces.move(m.copy(moveType = Peaceful))
      case Move(_, _, _, Peaceful) =>
        // Only the mover's set changes: the piece leaves from and is added at to.
        Pieces(pieces.updatedWith(m.player)(_.map(_ - m.from + m.to)))

  def apply(c: PlayerColour): Set[Pos] = pieces(c)

object Pieces:
  /**
   * Each starting set is these eight files minus the gap file, which gives seven pieces per
   * colour.
   */
  private val files: Set[File] = ('a' to 'h').map(File.mkUnsafe).toSet

  def apply(whiteGap: File, blackGap: File): Pieces =
    Pieces(Map(
      Black -> (files - blackGap).map(Pos(_, Black.startingRank)),
      White -> (files - whiteGap).map(Pos(_, White.startingRank))
    ))
