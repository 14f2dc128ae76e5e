/*
 * Checks that the school info screen fills its name, address, phone, email and website fields from
 * the getSchoolInfo answer held by the FakeSchoolServer rule. Every field but the name is prefixed
 * with its label, and the website field must also hold one link to the bare address.
 */
package com.ixvavo.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchoolInfoActivityTest {
    @Rule
    public final FakeSchoolServer school = new FakeSchoolServer();

    @Test
    public void showsTheSchoolDetailsFromTheServer() throws Exception {
        school.bodies.put("getSchoolInfo", "{\"schoolInfo\": [{\"schoolName\": \"Green Valley\", \"address\": \"12 Lake Road\", \"phone\": \"98765\","
                + " \"email\": \"office@green.example\", \"website\": \"https://green.example\"}]}");
        SchoolInfoActivity activity = Robolectric.setupActivity(SchoolInfoActivity.class);
        TextView name = activity.findViewById(R.id.textSchoolName);
        // Waits until the name is filled, so no field is read before the server answer has been
        // applied to the screen.
        FakeSchoolServer.waitFor(() -> name.getText().length() > 0);

        assertEquals("Green Valley", name.getText().toString());
        assertEquals("Address : 12 Lake Road", ((TextView) activity.findViewById(R.id.textAddress)).getText().toString());
        assertEquals("Phone Number : 98765", ((TextView) activity.findViewById(R.id.textPhone)).getText().toString());
        assertEquals("Email : office@green.example", ((TextView) activity.findViewById(R.id.textEmail)).getText().toString());
        TextView website = activity.findViewById(R.id.textWebsite);
        assertEquals("Website : https://green.example", website.getText().toString());
        // Spans are collected over the whole website text; exactly one URLSpan is expected,
        // pointing at the address without the "Website : " label.
        URLSpan[] links = ((Spanned) website.getText()).getSpans(0, website.length(), URLSpan.class);
        assertTrue(links.length == 1 && links[0].getURL().equals("https://green.example"));
    }
}
