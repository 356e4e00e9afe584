import java.util.concurrent.TimeoutException

import game.game._
import game._
import io.Interactor

import scala.concurrent.Future
import scala.util.{Failure, Try}

case class Player( colour: PlayerColour
                 , username: String
                 , interact: Interactor
                 , possibleErrors: Future[Unit]
                 ) {
  /** @return the move, or the game's end if the player has forfeited or the interaction failed */
  def askMove(): Either[GameOver, String] = wrapInteraction(interact.askMove())

  /** @return gaps as `(whiteGap, blackGap)` */
  def askGaps(): Either[GameOver, (File, File)] = wrapInteraction(interact.askGaps())

  // A timeout is reported as the player's pending error, if there is one
  private def wrapInteraction[A](interaction: => Try[A]): Either[GameOver, A] = {
    // A recorded failure forfeits before asking, and because interaction is by-name the interactor
    // is then never called.
    if (error.nonEmpty) Left(forfeit(colour, error.get))
    else interaction.recoverWith {
      case e: TimeoutException => Failure(error getOrElse e)
    }.fold(err => Left(forfeit(colour, err)), Right(_))
  }

  def tellMove(move: Move): Unit = interact.tellMove(move)

  def tellGaps(whiteGap: File, blackGap: File): Unit = interact.tellGaps(whiteGap, blackGap)

  def tellEnd(): Unit = interact.close()

  /**
   * Only a completed, failed possibleErrors yields an error; while it is pending or has succeeded
   * this is None.
   */
  private def error: Option[Throwable] = possibleErrors.value.flatMap(_.failed.toOption)
}
