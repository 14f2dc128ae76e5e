/*
 * Lists lessons with subject and start and end times, and forwards taps to a LessonClickListener
 * supplied by the owner. The card and its three text views each get their own listener calling
 * onLessonClick with the bound LessonData, so a tap anywhere on the row reports the same lesson.
 * With a null listener taps do nothing. setNewList swaps the backing list and redraws all rows.
 */
package com.ixvavo.school.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvavo.school.R;
import com.ixvavo.school.data.LessonData;

import java.util.List;

public class LessonAdapter extends RecyclerView.Adapter<LessonAdapter.ViewHolder> {

    /**
     * Held by reference, not copied; setNewList replaces it.
     */
    private List<LessonData> dataList;
    private LessonClickListener lessonClickListener;

    public LessonAdapter(List<LessonData> dataList, LessonClickListener lessonClickListener) {
        this.dataList = dataList;
        this.lessonClickListener = lessonClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lessons_rv_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The lambdas below capture this item, so each rebind of a recycled row attaches listeners
        // that report the newly bound lesson.
        LessonData data = dataList.get(position);
        holder.subjectTextView.setText("Subject: " + data.getSubname());
        holder.timeFromTextView.setText(data.getTimeFrom());
        holder.timeToTextView.setText(data.getTimeTo());

        holder.cardView.setOnClickListener(v -> {
            if (lessonClickListener != null) {
                lessonClickListener.onLessonClick(data);
            }
        });

        // Same callback as the card, so a tap on the subject text reports the same lesson.
        holder.subjectTextView.setOnClickListener(v -> {
            if (lessonClickListener != null) {
                lessonClickListener.onLessonClick(data);
            }
        });

        holder.timeFromTextView.setOnClickListener(v -> {
            if (lessonClickListener != null) {
                lessonClickListener.onLessonClick(data);
            }
        });

        holder.timeToTextView.setOnClickListener(v -> {
            if (lessonClickListener != null) {
                lessonClickListener.onLessonClick(data);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView subjectTextView, timeFromTextView, timeToTextView, dayTextView, roomNoTextView, classTextView;
        Button attach;

        /**
         * Views are looked up once per holder and reused across binds.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            subjectTextView = itemView.findViewById(R.id.subjectTextView);
            timeFromTextView = itemView.findViewById(R.id.timeFromTextView);
            timeToTextView = itemView.findViewById(R.id.timeToTextView);
        }
    }

    // Interface for click events
    public interface LessonClickListener {
        /**
         * Receives the LessonData of the tapped row.
         */
        void onLessonClick(LessonData lesson);
    }

    /**
     * Uses newList directly; notifyDataSetChanged redraws every row since no per-item change is
     * reported.
     */
    public void setNewList(List<LessonData> newList) {
        this.dataList = newList;
        notifyDataSetChanged();
    }
}
