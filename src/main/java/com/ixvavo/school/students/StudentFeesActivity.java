/*
 * Fee screen. On creation it requests getStudentFee with the stored student-session and session
 * ids and fills two lists from the answer. The fees list gets the studentFees rows and a flag for
 * whether any miscellaneous charges came back. The balance list is filled only when the body has a
 * balance, and it gets both the balance rows and the same studentFees list. A failed request shows
 * its message as a toast.
 */
package com.ixvavo.school.students;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvavo.school.R;
import com.ixvavo.school.adapters.StudentFeesAdapter;
import com.ixvavo.school.adapters.StudentFeesBalanceAdapter;
import com.ixvavo.school.api.ApiClient;
import com.ixvavo.school.api.ApiSet;
import com.ixvavo.school.data.FeesModel;
import com.ixvavo.school.utils.Constants;
import com.ixvavo.school.utils.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The signed-in student's fees for the session, with the previous session's balance above them. */
public class StudentFeesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_fees);
        // Must come after setContentView, because the callback looks up both RecyclerViews in that
        // layout.
        getStudentFees();
    }

    private void getStudentFees() {
        ApiSet apiSet = ApiClient.getClient().create(ApiSet.class);
        // A preference that is not set is sent as an empty string, since Utility falls back to "".
        apiSet.getStudentFee(Utility.getSharedPreferences(this, Constants.studentSessionId), Utility.getSharedPreferences(this, Constants.sessionId)).enqueue(new Callback<FeesModel>() {
            @Override
            public void onResponse(Call<FeesModel> call, Response<FeesModel> response) {
                FeesModel fees = response.body();
                // Retrofit gives a null body for non-2xx answers. That case, and a body without
                // studentFees, leave both lists empty and show no message.
                if (fees == null || fees.getStudentFees() == null) {
                    return;
                }
                // A null list and an empty list both count as having no miscellaneous charges.
                boolean hasMiscellaneousCharges = fees.getMiscellaneousFees() != null && !fees.getMiscellaneousFees().isEmpty();
                RecyclerView recyclerViewFees = findViewById(R.id.recyclerViewFees);
                recyclerViewFees.setLayoutManager(new LinearLayoutManager(StudentFeesActivity.this));
                recyclerViewFees.setAdapter(new StudentFeesAdapter(StudentFeesActivity.this, fees.getStudentFees(), hasMiscellaneousCharges));
                if (fees.getStudentFeesBalance() != null) {
                    RecyclerView recyclerViewBalance = findViewById(R.id.recyclerViewBalance);
                    recyclerViewBalance.setLayoutManager(new LinearLayoutManager(StudentFeesActivity.this));
                    // Gets the same studentFees list object as the fees list above, so both
                    // adapters read the same row objects.
                    recyclerViewBalance.setAdapter(new StudentFeesBalanceAdapter(StudentFeesActivity.this, fees.getStudentFeesBalance(), fees.getStudentFees()));
                }
            }

            @Override
            public void onFailure(Call<FeesModel> call, Throwable t) {
                Toast.makeText(StudentFeesActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
