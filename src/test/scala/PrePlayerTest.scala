/*
 * Folds a fixed run of game results through PrePlayer.updateScoreAndColour. It checks that each
 * result flips the player's colour and is scored for the colour held when that game was played.
 */
import java.util.concurrent.Executors

import game.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class PrePlayerTest {
  @Test def eachResultScoresForThePlayersColourAndSwapsIt(): Unit = {
    val results = List(Win(White), Draw, Forfeit(Black, new Exception), Forfeit(Black, new Exception), Win(Black))
    // scanLeft keeps the starting player plus one player per result, six in all.
    val players = results.scanLeft(PrePlayer(White, Executors.newSingleThreadExecutor))(_.updateScoreAndColour(_))
    // White wins, Black draws, White's opponent forfeits, Black forfeits, White loses
    assertEquals(List(White, Black, White, Black, White, Black), players.map(_.colour))
    assertEquals(Score(wins = 2, draws = 1, losses = 2), players.last.score)
    // 2 wins count 2 each and 1 draw counts 1: 2*2 + 1 = 5.
    assertEquals(5, players.last.score.score)
  }
}
