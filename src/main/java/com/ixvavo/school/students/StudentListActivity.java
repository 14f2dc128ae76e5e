/*
 * Base class for the single-list screens. onCreate inflates the shared list layout, gives it a
 * vertical layout manager, and enqueues the call that the subclass builds from the stored student
 * session id. When the body is not null, the list gets the subclass's adapter; when the call
 * fails, its message is shown as a toast.
 */
package com.ixvavo.school.students;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvavo.school.R;
import com.ixvavo.school.api.ApiClient;
import com.ixvavo.school.api.ApiSet;
import com.ixvavo.school.utils.Constants;
import com.ixvavo.school.utils.Utility;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** A screen that loads one list for the signed-in student and shows it with its adapter. */
public abstract class StudentListActivity<T> extends AppCompatActivity {

    /**
     * Called once from onCreate. It must return a call that has not been executed yet, because a
     * Retrofit Call can be enqueued only once.
     */
    protected abstract Call<List<T>> getList(ApiSet apiSet, String studentSessionId);

    /**
     * Runs on the main thread, because ApiClient posts callbacks there, so it may touch views and
     * show toasts.
     */
    protected abstract RecyclerView.Adapter<?> createAdapter(List<T> list);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ApiSet apiSet = ApiClient.getClient().create(ApiSet.class);
        getList(apiSet, Utility.getSharedPreferences(this, Constants.studentSessionId)).enqueue(new Callback<List<T>>() {
            @Override
            public void onResponse(Call<List<T>> call, Response<List<T>> response) {
                // An error status gives a null body, which leaves the list without an adapter and
                // shows no message.
                if (response.body() != null) {
                    recyclerView.setAdapter(createAdapter(response.body()));
                }
            }

            @Override
            public void onFailure(Call<List<T>> call, Throwable t) {
                Toast.makeText(StudentListActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
