/*
 * Room access to the my_story table: insert replaces a row with the same key, delete removes a
 * batch, and getAll lists the most recently updated first.
 */
package com.ellevan.model.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ellevan.bean.Story;

import java.util.List;

/**
 * The saved stories (table my_story); StoryDaoImpl is Room's implementation.
 */
@Dao
public interface StoryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(Story story);

    @Delete
    void delete(List<Story> storylist);

    @Query("select * from my_story order by UPDATE_TIME desc ")
    List<Story> getAll();
}
