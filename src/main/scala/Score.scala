/**
 * Immutable tally of one player's wins, draws and losses.
 */
final case class Score (wins: Int, draws: Int, losses: Int) {
  /**
   * Wins count two, draws one: Score(3, 1, 2).score is 7.
   */
  def score: Int = wins * 2 + draws
}

object Score {
  val zero: Score = Score(0, 0, 0)
}
