import io._
import game._
import java.util.concurrent.ExecutorService
import scala.concurrent.{ ExecutionContext, Future }
import java.io.{Reader, Writer}

trait PrePlayer {
  val colour: PlayerColour
  val ec: ExecutionContext
  val score: Score
  protected def update(colour: PlayerColour, score: Score): PrePlayer
  protected val username: String

  def mkPlayer (interactor: Interactor, possibleErrors: Future[Unit])
  : Player = Player (colour, username, interactor, possibleErrors)

  def playGame (writer: Writer, reader: Reader): Unit

  /*
   * Update the player's score
   * and swap the player's colour for the next game
   */
  def updateScoreAndColour (result: GameOver)
  : PrePlayer = {
    // Every result swaps the colour, so the player alternates colours between games.
    val opponentColour = colour.other
    result match {
      // Backticks match against this player's current colour rather than binding a new name.
      case Win (`colour`) => update(opponentColour, score.copy (wins = 1 + score.wins))
      case Win (_)        => update(opponentColour, score.copy (losses = 1 + score.losses))
      case Draw           => update(opponentColour, score.copy (draws = 1 + score.draws))
      // A forfeit by the opponent's colour counts as a win; any other remaining result counts as a
      // loss.
      case Forfeit(`opponentColour`, _) =>
        update(opponentColour, score.copy (wins = 1 + score.wins))
      case _ =>
        update(opponentColour, score.copy (losses = 1 + score.losses))
    }
  }
}

object PrePlayer {

  /*
   * Create an instance of a student player
   * @param colour the player's colour
   * @param username the student's username 
   * @param userdir the directory to load the student's code from
   * @param pool the pool to execute student player on
   */
  def apply (colour: PlayerColour, username: String, userdir: String, pool: ExecutorService)
  : PrePlayer = {
    // New players always start from a zero score.
    PrePlayerByProxy (colour, username, StudentLoader(userdir),
      ExecutionContext.fromExecutorService(pool), Score.zero)
  }

  /*
   * Create an instance of the random player
   * @param colour the player's colour
   * @param pool the pool to execute random computations on
   */
  def apply (colour: PlayerColour, pool: ExecutorService)
  : PrePlayer = {
    PrePlayerByRandom (colour, ExecutionContext.fromExecutorService(pool), Score.zero)
  }

  final private case class PrePlayerByProxy (
      colour: PlayerColour,
      username: String,
      proxy: StudentProxy,
      ec: ExecutionContext,
      score: Score)
  extends PrePlayer {
    override def playGame(writer: Writer, reader: Reader)
    : Unit = proxy.playGame (colour, writer, reader)
    /**
     * Only colour and score change; the loaded proxy and execution context are kept.
     */
    def update(colour: PlayerColour, score: Score) = copy (colour = colour, score = score)
  }

  final private case class PrePlayerByRandom (
      colour: PlayerColour,
      ec: ExecutionContext,
      score: Score)
  extends PrePlayer {
    /**
     * Every random player reports this same fixed username.
     */
    override val username = "random"
    override def playGame(writer: Writer, reader: Reader)
    : Unit = RandomPlayer.playGame (colour, writer, reader)
    def update(colour: PlayerColour, score: Score) = copy (colour = colour, score = score)
  }
}
