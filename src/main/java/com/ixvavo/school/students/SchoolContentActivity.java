/*
 * School content screen. The base class fetches getSchoolContent for the stored student session
 * id, and createAdapter passes the list, together with this activity, to SchoolContentAdapter.
 */
package com.ixvavo.school.students;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvavo.school.adapters.SchoolContentAdapter;
import com.ixvavo.school.api.ApiSet;
import com.ixvavo.school.data.SchoolContent;

import java.util.List;

import retrofit2.Call;

public class SchoolContentActivity extends StudentListActivity<SchoolContent> {

    @Override
    protected Call<List<SchoolContent>> getList(ApiSet apiSet, String studentSessionId) {
        return apiSet.getSchoolContent(studentSessionId);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(List<SchoolContent> list) {
        return new SchoolContentAdapter(list, this);
    }
}
