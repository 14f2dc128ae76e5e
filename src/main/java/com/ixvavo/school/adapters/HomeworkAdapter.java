/*
 * Shows homework entries in a RecyclerView, each with an HTML-rendered description, homework and
 * submit dates, subject name and an optional document link. The adapter keeps two lists:
 * homeworkList drives binding and the item count, while originalHomeworkList is a copy made at
 * construction that filterHomeworkBySubmitDate always reads from, so each filter pass starts from
 * the full set. Tapping the document link opens a browser page on Android 13 (TIRAMISU) and later,
 * and otherwise hands the URL to DocumentDownloader.
 */
package com.ixvavo.school.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvavo.school.R;
import com.ixvavo.school.data.Homework;
import com.ixvavo.school.utils.Constants;
import com.ixvavo.school.utils.DocumentDownloader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HomeworkAdapter extends RecyclerView.Adapter<HomeworkAdapter.ViewHolder> {

    boolean flag = false;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textDescription, textHomeworkDate, textSubmitDate, textSubjectName, textDocument;
        Button uploadFileBt;

        public ViewHolder(View itemView) {
            super(itemView);
            textDescription = itemView.findViewById(R.id.text_description);
            textHomeworkDate = itemView.findViewById(R.id.text_homework_date);
            textSubmitDate = itemView.findViewById(R.id.text_submit_date);
            textSubjectName = itemView.findViewById(R.id.text_subject_name);
            textDocument = itemView.findViewById(R.id.btn_document);
            uploadFileBt = itemView.findViewById(R.id.upload_file);
        }
    }

    /**
     * Starts as the caller's list reference and is replaced by the filtered list in
     * filterHomeworkBySubmitDate.
     */
    private List<Homework> homeworkList;
    private List<Homework> originalHomeworkList;
    Context context;

    public HomeworkAdapter(List<Homework> homeworkList, Context context) {
        this.homeworkList = homeworkList;
        // Shallow copy, so later adds or removals on the caller's list do not reach the unfiltered
        // source used for filtering.
        this.originalHomeworkList = new ArrayList<>(homeworkList); // Initialize original list
        this.context = context;
    }

    @NonNull
    @Override
    public HomeworkAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.homework_rv_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeworkAdapter.ViewHolder holder, int position) {
        Homework homework = homeworkList.get(position);

        holder.textDescription.setText(Html.fromHtml(homework.getDescription()));
        holder.textHomeworkDate.setText("Homework Date: " + homework.getHomeworkDate());
        holder.textSubmitDate.setText("Submit Date: " + homework.getSubmitDate());
        holder.textSubjectName.setText(homework.getSubjectName());


        // getDocument must not return null here; an empty string hides the link row.
        if (!homework.getDocument().isEmpty()) {
            holder.textDocument.setVisibility(View.VISIBLE);
            holder.textDocument.setText("Download " + homework.getDocument());
        } else {
            holder.textDocument.setVisibility(View.GONE);
        }

        holder.textDocument.setOnClickListener(v -> {
            // Rechecks emptiness at tap time and shows a toast instead of opening anything when
            // there is no document.
            if (!homework.getDocument().isEmpty()) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                    String file = homework.getDocument();

                    // Underscores become spaces, so "unit_1_notes.pdf" is requested as "unit 1
                    // notes.pdf".
                    String addedWhiteSpaceFileName = addWhitespace(file);

                    String pdfUrl = Constants.schoolUrl + "uploads/homework/" + addedWhiteSpaceFileName;
                    // Uri.encode escapes the whole PDF URL, including its slashes, colon and
                    // spaces, so it travels intact as the single pdf query parameter.
                    String webpageUrl = Constants.schoolUrl + "api/app_api/download.html?pdf=" + Uri.encode(pdfUrl);

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webpageUrl));
                    context.startActivity(browserIntent);
                } else {
                    // On older versions the raw file name is used, underscores kept, under a path
                    // that begins with "/uploads".
                    DocumentDownloader.downloadDocument(context, Constants.schoolUrl + "/uploads/homework/" + homework.getDocument());
                }
            } else {
                Toast.makeText(context, "No Document Found..", Toast.LENGTH_SHORT).show();
            }
        });


        holder.uploadFileBt.setOnClickListener(v -> {

        });
    }

    /**
     * replaceAll takes a regex, but "_" has no special meaning, so every underscore is replaced.
     */
    private String addWhitespace(String file) {
        return file.replaceAll("_", " ");
    }

    @Override
    public int getItemCount() {
        // Counts the current list, which after filtering holds only the kept entries.
        return homeworkList.size();
    }

    // Filter homework list based on submit date being >= today's date
    public boolean filterHomeworkBySubmitDate() {
        // Returns true when at least one entry is kept; the displayed list is replaced even when
        // the result is empty.
        List<Homework> filteredList = new ArrayList<>();

        // Today's date is cut to midnight in the default time zone so the comparison is by
        // calendar day, not by time of day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Date normalizedCurrentDate = calendar.getTime();

        boolean flag = false;

        for (Homework homework : originalHomeworkList) {
            try {
                // Expects a four-digit year, month and day separated by hyphens; an entry that
                // fails to parse is logged and left out.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                Date submitDate = dateFormat.parse(homework.getSubmitDate());

                // Calendar.getTime returned a new Date, so reusing the calendar here does not
                // change normalizedCurrentDate.
                calendar.setTime(submitDate);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                Date normalizedSubmitDate = calendar.getTime();

                // On or after today passes, so work due today is still shown while anything due
                // yesterday is dropped.
                if (normalizedSubmitDate != null && (normalizedSubmitDate.after(normalizedCurrentDate) || normalizedSubmitDate.equals(normalizedCurrentDate))) {
                    Log.d("smartschool_tag", "Added homework: " + homework.getSubjectName()); // Debug log
                    filteredList.add(homework);
                    flag = true; // Set flag to true if any homework is added
                }
            } catch (ParseException e) {
                e.printStackTrace();
                Log.e("smartschool_tag", "ParseException for date: " + homework.getSubmitDate(), e);
            }
        }

        // notifyDataSetChanged rebinds every visible row against the new list.
        homeworkList = filteredList;
        notifyDataSetChanged();

        return flag;
    }
}
