/*
 * Exception raised when a move string is illegal for the given board state.
 */
package game

final case class InvalidMoveException(move: String, board: Board)
    extends Exception(move + " is an invalid move for them to make at this time")
