/*
 * Homework screen. It gives the base screen the getHomework call, then wraps the returned list in
 * HomeworkAdapter and filters that adapter by submit date.
 */
package com.ixvavo.school.students;

import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvavo.school.adapters.HomeworkAdapter;
import com.ixvavo.school.api.ApiSet;
import com.ixvavo.school.data.Homework;

import java.util.List;

import retrofit2.Call;

/** The homework due today or later. */
public class HomeworkActivity extends StudentListActivity<Homework> {

    @Override
    protected Call<List<Homework>> getList(ApiSet apiSet, String studentSessionId) {
        return apiSet.getHomework(studentSessionId);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(List<Homework> list) {
        HomeworkAdapter homeworkAdapter = new HomeworkAdapter(list, this);
        // A false result from filterHomeworkBySubmitDate brings up the "No homework" toast, but
        // the adapter is returned and set on the list in either case.
        if (!homeworkAdapter.filterHomeworkBySubmitDate()) {
            Toast.makeText(this, "No homework", Toast.LENGTH_SHORT).show();
        }
        return homeworkAdapter;
    }
}
