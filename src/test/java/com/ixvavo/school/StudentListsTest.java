/*
 * Checks the homework, lessons, timetable and school content screens against answers stored in the
 * FakeSchoolServer rule. open stores the answer for the screen's call, starts the screen and
 * settles one call. It then asserts that the request carried student_session_id 12, set by signIn
 * in setUp, and hands back the screen's RecyclerView for row checks. open also sets activity,
 * which the later intent, toast and download checks read.
 */
package com.ixvavo.school;

import static com.ixvavo.school.FakeSchoolServer.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvavo.school.students.HomeworkActivity;
import com.ixvavo.school.students.LessonsActivity;
import com.ixvavo.school.students.SchoolContentActivity;
import com.ixvavo.school.students.TimetableActivity;
import com.ixvavo.school.utils.Constants;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StudentListsTest {
    @Rule
    public final FakeSchoolServer school = new FakeSchoolServer();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        FakeSchoolServer.signIn("12", "7");
    }

    /** Opens the screen on this answer to its call, and returns its list once the answer is shown. */
    private RecyclerView open(Class<? extends Activity> screen, String call, String body) throws Exception {
        school.bodies.put(call, body);
        activity = Robolectric.setupActivity(screen);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        school.settle(call, 1);
        assertEquals("12", school.requests(call).get(0).getRequestUrl().queryParameter("student_session_id"));
        return list;
    }

    @Test
    public void homeworkShowsWhatIsDueTodayOrLaterAndOpensItsDocument() throws Exception {
        // The first homework's submit date in 2020 has passed, so it is dropped and only the 2099
        // entry is listed.
        RecyclerView list = open(HomeworkActivity.class, "getHomework", "["
                + "{\"description\": \"<p>Draw the <b>water cycle</b></p>\", \"homeworkDate\": \"2020-01-02\", \"submitDate\": \"2020-01-09\", \"subjectName\": \"Science\", \"document\": \"\"},"
                + "{\"description\": \"<p>Solve <b>exercise 4</b></p>\", \"homeworkDate\": \"2026-12-15\", \"submitDate\": \"2099-01-05\", \"subjectName\": \"Mathematics\", \"document\": \"unit_1_notes.pdf\"}]");
        View row = FakeSchoolServer.row(list, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        // The description's HTML tags are removed from the shown text, and trim drops the
        // whitespace left around it.
        assertEquals("Solve exercise 4", text(row, R.id.text_description).trim());
        assertEquals("Homework Date: 2026-12-15", text(row, R.id.text_homework_date));
        assertEquals("Submit Date: 2099-01-05", text(row, R.id.text_submit_date));
        assertEquals("Mathematics", text(row, R.id.text_subject_name));
        assertEquals("Download unit_1_notes.pdf", text(row, R.id.btn_document));

        row.findViewById(R.id.btn_document).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The link uses the upload path with underscores turned to spaces, so "unit_1_notes.pdf"
        // becomes "unit 1 notes.pdf", and passes it encoded as the pdf parameter of the download
        // page.
        assertEquals(Constants.schoolUrl + "api/app_api/download.html?pdf=" + Uri.encode(Constants.schoolUrl + "uploads/homework/unit 1 notes.pdf"), page.getDataString());
    }

    @Test
    public void noHomeworkDueSaysSo() throws Exception {
        RecyclerView list = open(HomeworkActivity.class, "getHomework",
                "[{\"description\": \"Old\", \"homeworkDate\": \"2020-01-02\", \"submitDate\": \"2020-01-09\", \"subjectName\": \"Science\", \"document\": \"\"}]");
        // With every entry past its submit date the list is empty, and a "No homework" toast is
        // expected.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("No homework", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTapOnALessonShowsItsTimes() throws Exception {
        RecyclerView list = open(LessonsActivity.class, "getLessons", "[{\"subname\": \"Mathematics\", \"timeFrom\": \"09:00 AM\", \"timeTo\": \"09:45 AM\"},"
                + "{\"subname\": \"English\", \"timeFrom\": \"09:45 AM\", \"timeTo\": \"10:30 AM\"}]");
        View row = FakeSchoolServer.row(list, 1);
        assertEquals("Subject: English", text(row, R.id.subjectTextView));
        // Tapping the card shows the subject and its from and to times in a toast.
        row.findViewById(R.id.cardView).performClick();
        assertEquals("English: 09:45 AM - 10:30 AM", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timetableShowsEachPeriod() throws Exception {
        RecyclerView list = open(TimetableActivity.class, "getTimetable",
                "[{\"day\": \"Monday\", \"subject\": \"Mathematics\", \"timeFrom\": \"09:00 AM\", \"timeTo\": \"09:45 AM\", \"roomNo\": \"101\"}]");
        View row = FakeSchoolServer.row(list, 0);
        assertEquals("Monday", text(row, R.id.dayTextView));
        assertEquals("Subject: Mathematics", text(row, R.id.subjectTextView));
        assertEquals("09:00 AM", text(row, R.id.timeFromTextView));
        assertEquals("09:45 AM", text(row, R.id.timeToTextView));
        assertEquals("Room No: 101", text(row, R.id.roomNoTextView));
    }

    @Test
    public void schoolContentDownloadsItsFile() throws Exception {
        RecyclerView list = open(SchoolContentActivity.class, "getSchoolContent", "["
                + "{\"title\": \"Holidays\", \"note\": \"Closed till 1 January\", \"file\": \"uploads/school_content/holiday_notice.pdf\"},"
                + "{\"title\": \"Sports day\", \"note\": \"On 20 January\", \"file\": \"\"}]");
        View withFile = FakeSchoolServer.row(list, 0);
        assertEquals("Holidays", text(withFile, R.id.textTitle));
        assertEquals("Closed till 1 January", text(withFile, R.id.text_description));
        // A content entry with an empty file name shows no download button.
        assertEquals(View.GONE, FakeSchoolServer.row(list, 1).findViewById(R.id.downloadBt).getVisibility());

        withFile.findViewById(R.id.downloadBt).performClick();
        // The click queues one DownloadManager request. Its URI turns the underscores in the file
        // name into spaces, while the toast and the request title keep the name as given.
        assertEquals("Download started: holiday_notice.pdf", ShadowToast.getTextOfLatestToast());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(Constants.schoolUrl + "uploads/school_content/holiday notice.pdf", request.getUri().toString());
        assertEquals("holiday_notice.pdf", request.getTitle().toString());
    }
}
