package dao.itf

import domain.input.NormaleInput
import model.Normale

trait NormaleDao {
  /** The normales of one pluviometer. */
  def get(id: Int): Seq[Normale]

  /** Updates the stored month of that pluviometer; returns the row count. */
  def update(normale: NormaleInput): Int

  def add(normale: NormaleInput): Int
}
