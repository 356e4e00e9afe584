// Stand-in for a student's submission, not a real player: the autorunner loads it from
// kotlinpawnrace_stub/pawnrace.jar like any submission, and it hands each game on to the
// autorunner's own random player, which plays legal random moves over the players' protocol.
package pawnrace

import java.io.{BufferedReader, PrintWriter}

import game.{Black, RandomPlayer, White}

class PawnRace {
  def playGame(colour: Char, output: PrintWriter, input: BufferedReader): Unit =
    RandomPlayer.playGame(if colour == 'W' then White else Black, output, input)
}
