/*
 * Timetable screen. The base class fetches getTimetable for the stored student session id, and
 * createAdapter shows the rows in TimetableAdapter, with no click handling or filtering here.
 */
package com.ixvavo.school.students;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvavo.school.adapters.TimetableAdapter;
import com.ixvavo.school.api.ApiSet;
import com.ixvavo.school.data.TimetableData;

import java.util.List;

import retrofit2.Call;

public class TimetableActivity extends StudentListActivity<TimetableData> {

    @Override
    protected Call<List<TimetableData>> getList(ApiSet apiSet, String studentSessionId) {
        return apiSet.getTimetable(studentSessionId);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(List<TimetableData> list) {
        return new TimetableAdapter(list);
    }
}
