/*
 * Declares insert, two limited queries and a Room update for TemplateUseRecord rows.
 */
package quanodor

import androidx.room.OnConflictStrategy
import androidx.room.Update

interface TemplateDao {
    fun insert(record: TemplateUseRecord)

    fun getFinishWorks(count: Int = 1000): List<TemplateUseRecord>

    fun getUseTemplate(count: Int = 500): List<TemplateUseRecord>

    /**
     * A conflicting row is replaced rather than aborting the update.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(record: TemplateUseRecord)
}
