/*
 * Lesson screen. The base class fetches getLessons for the stored student session, and
 * LessonAdapter shows each lesson.
 */
package com.ixvavo.school.students;

import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvavo.school.adapters.LessonAdapter;
import com.ixvavo.school.api.ApiSet;
import com.ixvavo.school.data.LessonData;

import java.util.List;

import retrofit2.Call;

public class LessonsActivity extends StudentListActivity<LessonData> {

    @Override
    protected Call<List<LessonData>> getList(ApiSet apiSet, String studentSessionId) {
        return apiSet.getLessons(studentSessionId);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(List<LessonData> list) {
        // Tapping a lesson shows its subject and time range, e.g. Maths: 09:00 - 09:45. A null
        // field is printed as the word null.
        return new LessonAdapter(list, lesson -> Toast.makeText(this, lesson.getSubname() + ": " + lesson.getTimeFrom() + " - " + lesson.getTimeTo(), Toast.LENGTH_SHORT).show());
    }
}
