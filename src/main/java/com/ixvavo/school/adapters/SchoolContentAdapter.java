/*
 * Shows school content items with a title and note, and starts a system DownloadManager download
 * when an item's button is tapped. Binding builds the request URL by joining Constants.schoolUrl
 * with the file path after replaceUnderscoresInFileName turns underscores in its last segment into
 * spaces. The saved file name comes from the raw path instead. downloadFileWithManager queues the
 * request into the public Downloads folder and reports the outcome by toast.
 */
package com.ixvavo.school.adapters;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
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
import com.ixvavo.school.data.SchoolContent;
import com.ixvavo.school.utils.Constants;

import java.util.List;

public class SchoolContentAdapter extends RecyclerView.Adapter<SchoolContentAdapter.ViewHolder> {

    private List<SchoolContent> schoolContents;
    private Context context;

    public SchoolContentAdapter(List<SchoolContent> schoolContents, Context context) {
        this.schoolContents = schoolContents;
        this.context = context;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textTitle, textDes;
        Button downloadBt;

        public ViewHolder(View itemView) {
            super(itemView);
            textTitle = itemView.findViewById(R.id.textTitle);
            textDes = itemView.findViewById(R.id.text_description);
            downloadBt = itemView.findViewById(R.id.downloadBt);
        }
    }

    @NonNull
    @Override
    public SchoolContentAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_school_content, parent, false);
        return new SchoolContentAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SchoolContentAdapter.ViewHolder holder, int position) {
        SchoolContent schoolContent = schoolContents.get(position);
        holder.textTitle.setText(schoolContent.getTitle());
        holder.textDes.setText(schoolContent.getNote());

        // getFile must not return null here; an empty value hides the download button.
        String file=schoolContent.getFile();
        Log.e("smartschool_tag","file name : "+file);
        if (!file.isEmpty()){
            holder.downloadBt.setVisibility(View.VISIBLE);
        }else {
            holder.downloadBt.setVisibility(View.GONE);
        }

        holder.downloadBt.setOnClickListener(v->{
            String updatedfile=replaceUnderscoresInFileName(file);
                // Joined with no "/" added, so "uploads/my_notes.pdf" becomes schoolUrl followed
                // by "uploads/my notes.pdf".
                String fileUrl = Constants.schoolUrl  +updatedfile;
            Log.d("smartschool_tag","fileUrl : "+fileUrl);
                // Taken from the raw path, so underscores are kept: "uploads/my_notes.pdf?v=2"
                // gives "my_notes.pdf?v=2", then "my_notes.pdf" below. With no "/", lastIndexOf
                // returns -1 and the whole string is used.
                String fileName = file.substring(file.lastIndexOf('/') + 1); // Extract file name from path

                if (fileName.contains("?")) {
                    fileName = fileName.substring(0, fileName.indexOf("?")); // Remove query parameters
                }

                // A path ending in "/" leaves an empty name, so a fixed fallback is used.
                if (fileName.isEmpty()) {
                    fileName = "downloaded_document.pdf"; // Default file name if not found
                }

            downloadFileWithManager(context,fileUrl,fileName);

        });
    }

    /**
     * The Request constructor throws for URIs that are not http or https; that and any destination
     * error land in the catch and are shown in a long toast with the exception message.
     */
    private void downloadFileWithManager(Context context, String fileUrl, String fileName) {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl));
            request.setDescription("Downloading " + fileName)
                    .setTitle(fileName)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

            // getSystemService can return null, which is reported by toast instead of enqueuing.
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            if (downloadManager != null) {
                // The download id returned by enqueue is not kept; the toast confirms only that
                // the request was queued, and the notification reports completion.
                downloadManager.enqueue(request);
                Toast.makeText(context, "Download started: " + fileName, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "Download service not available.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Failed to start download: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemCount() {
        return schoolContents.size();
    }

    /**
     * Only the last segment changes: "docs/term_1/my_notes.pdf" gives "docs/term_1/my notes.pdf".
     * An empty path takes the first branch, where lastIndexOf returns -1 and both substrings are
     * empty, so it returns "".
     */
    String replaceUnderscoresInFileName(String filePath) {
        if (filePath.isEmpty() || filePath.contains("/")) {
            int lastSeparatorIndex = filePath.lastIndexOf("/");
            String directoryPath = filePath.substring(0, lastSeparatorIndex + 1); // Include the '/' character

            String fileName = filePath.substring(lastSeparatorIndex + 1);
            String modifiedFileName = fileName.replaceAll("_", " ");

            String finalFileName = directoryPath + modifiedFileName;
            Log.e("smartschool_tag", " lastSeparatorIndex: " + lastSeparatorIndex + " directoryPath: " + directoryPath + "filename: " + fileName + "modifiedfile: " + modifiedFileName + " final file name: " + finalFileName);

            return finalFileName;
        }

        // Without any "/" the whole name is the file name, so every underscore becomes a space.
        return filePath.replaceAll("_", " ");
    }
}
