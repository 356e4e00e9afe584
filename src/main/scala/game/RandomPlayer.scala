/*
 * Plays one side of a game by choosing uniformly among its valid moves, exchanging moves as text
 * lines with the opponent. The public overload wraps the streams in an auto-flushing PrintWriter
 * and a BufferedReader, then branches on colour. Black first writes two random files. Both sides
 * then read a line of two files, build the starting GameState and loop: write a move, check for
 * game end, read and apply the reply, check again.
 */
package game

import scala.util.Random

import java.io.{BufferedReader, PrintWriter, Reader, Writer}

object RandomPlayer {
  def playGame(colour: PlayerColour, writer: Writer, reader: Reader): Unit =
    playGame(colour, new PrintWriter(writer, true), new BufferedReader(reader))

  private def playGame(
      colour: PlayerColour,
      writer: PrintWriter,
      reader: BufferedReader
  ): Unit = {
    import game._

    // Expects exactly two characters, White's file then Black's; any other length throws a
    // MatchError.
    def getGaps: (File, File) =
      (reader.readLine().toList: @unchecked) match {
        case List(whiteGap, blackGap) =>
          (File.mkUnsafe(whiteGap), File.mkUnsafe(blackGap))
      }

    // Returns only when ensureGameNotOver reports Left after either side moves.
    def step(initial: GameState): Unit = {
      var state = initial
      while (true) {
        val current = state
        val allValidMoves = for {
          piece <- current.pieces(colour)
          (to, captures) <- colour.allMoves(piece)
          move <- validMove(colour, piece, to, captures, current)
        } yield move

        // Holds after any earlier turn, since ensureGameNotOver returns Right only if this side
        // still has a valid move.
        assert(allValidMoves.nonEmpty)
        val move = Random.shuffle(allValidMoves.toList).head

        // Autoflush sends the move as soon as it is printed.
        writer.println(move)
        state = current.move(move)
        ensureGameNotOver(colour, state) match {
          case Right(_) =>
          case Left(_)  => return
        }
        state = state.move(
          validMove(colour.other, reader.readLine(), state).getOrElse(???)
        )
        ensureGameNotOver(colour.other, state) match {
          case Right(_) =>
          case Left(_)  => return
        }
      }
    }

    colour match {
      // nextInt(8) gives 0 to 7, one per file.
      case Black =>
        writer.println(
          s"${new File(Random.nextInt(8))}${new File(Random.nextInt(8))}"
        )
        val (whiteFile, blackFile) = getGaps
        var state = GameState(whiteFile, blackFile)
        // Black applies White's opening move here because step always starts with its own move.
        state = state.move(
          validMove(White, reader.readLine(), state).getOrElse(???)
        )
        step(state)
      case White =>
        val (whiteFile, blackFile) = getGaps
        step(GameState(whiteFile, blackFile))
    }
  }
}
