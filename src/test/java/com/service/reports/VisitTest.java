/*
 * Robolectric tests for the bible study and return visit pickers of a stored service record and
 * the Visit rows behind them. openRecord stores a Service row for 2 October 2023 and opens the
 * form on it, contact and openVisit seed the Interested and Visit tables, and started reads the
 * activity the form launched for result. Plus on bible studies, or onVisitAddClick for return
 * visits, opens a menu whose contact items use negated ids. Choosing a contact links that
 * contact's unlinked visit of the day or stores a new one, while the other items start the contact
 * and list screens, and minus undoes the newest stored visit.
 */
package com.service.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;

import com.service.common.Dates;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class VisitTest extends FormTest
{
    static final int STUDIES = R.id.bibleStudiesPicker;
    static final int VISITS = R.id.returnVisitsPicker;

    /**
     * Id of the Service row from the last openRecord; visits are checked against it through
     * idService.
     */
    long recordId;

    /**
     * A stored record of 2 October 2023, before the simplified report.
     */
    void openRecord(int returnVisits, int bibleStudies)
    {
        // The row is stored first so that the form opens on a record with an _id that visits can
        // link to; month 9 matches the October date string.
        recordId = insert("Service", "idPublisher", 0, "Date", "2023-10-02");
        Bundle extras = record(2023, 9, 2);
        extras.putLong("_id", recordId);
        extras.putInt("ReturnVisits", returnVisits);
        extras.putInt("BibleStudies", bibleStudies);
        open(extras);
    }

    long contact(String name, int student)
    {
        // Student 1 marks a contact that the bible study menu lists.
        return insert("Interested", "FullName", name, "Student", student);
    }

    /**
     * A visit of that day that no record holds yet.
     */
    long openVisit(long contact)
    {
        // With no idService the visit is not yet linked, and it counts only as a return visit.
        return insert("Visit", "idInterested", contact, "Date", "2023-10-02", "ReturnVisit", 1, "BibleStudy", 0, "IsNew", 0);
    }

    IntentForResult started()
    {
        // Takes the next activity the host started for result.
        return shadowOf(host).getNextStartedActivityForResult();
    }

    @Test
    public void bibleStudyMenuStartsScreens()
    {
        openRecord(0, 0);
        plus(STUDIES);
        // The new-contact item opens InterestedDetailSave with request code 7, marked as a
        // student.
        choose(menu(), R.id.itemNewGroup);
        IntentForResult newContact = started();
        assertEquals(InterestedDetailSave.class.getName(), newContact.intent.getComponent().getClassName());
        assertEquals(7, newContact.requestCode);
        assertEquals(1, newContact.intent.getIntExtra("Student", 0));

        pickDate(2023, 9, 9);
        plus(STUDIES);
        // After the date moves to 9 October, the list item opens InterestedList with request code
        // 8, that day and the BibleStudy flag.
        choose(menu(), R.id.itemReturnVisit);
        IntentForResult list = started();
        assertEquals(9, new Dates.SimpleDate(list.intent.getExtras()).day);
        assertEquals(InterestedList.class.getName(), list.intent.getComponent().getClassName());
        assertEquals(8, list.requestCode);
        assertTrue(list.intent.getBooleanExtra("BibleStudy", false));
    }

    @Test
    public void bibleStudyMenuStoresOrLinksVisit()
    {
        long ann = contact("Ann", 1);
        long bob = contact("Bob", 1);
        long visit = openVisit(bob);
        contact("Carl", 0);
        openRecord(0, 0);
        plus(STUDIES);
        // Four items: the two students and the two fixed entries; Carl, who is not a student, is
        // missing.
        assertEquals(4, menu().getMenu().size());

        // Ann has no visit that day, so a new bible study visit is stored for this record.
        choose(menu(), (int) -ann);
        assertEquals("Bible study added", ShadowToast.getTextOfLatestToast());
        assertEquals(1, number("SELECT COUNT(*) FROM Visit WHERE idInterested = ? AND idService = ? AND BibleStudy = 1", ann, recordId));
        plus(STUDIES);
        // Bob's open visit is linked and turned into a bible study; each choice raises both
        // counters, so both reach 2.
        choose(menu(), (int) -bob);
        assertEquals(2, value(STUDIES));
        assertEquals(2, value(VISITS));
        assertEquals(recordId, number("SELECT idService FROM Visit WHERE _id = ? AND BibleStudy = 1", visit));
    }

    @Test
    public void returnVisitMenu()
    {
        long carl = contact("Carl", 0);
        long dora = contact("Dora", 0);
        long visit = openVisit(dora);
        openRecord(0, 0);
        // The return visit menu is opened by calling onVisitAddClick with its picker; here the
        // new-contact item uses request code 6.
        form.onVisitAddClick(picker(VISITS));
        choose(menu(), R.id.itemNewGroup);
        assertEquals(6, started().requestCode);

        form.onVisitAddClick(picker(VISITS));
        // The return visit item opens an empty ReturnVisitDetailSave with request code 1.
        choose(menu(), R.id.itemReturnVisit);
        IntentForResult detail = started();
        assertEquals(ReturnVisitDetailSave.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(1, detail.requestCode);
        assertFalse(detail.intent.hasExtra("idInterested"));

        form.onVisitAddClick(picker(VISITS));
        // Carl has no visit that day, so the detail screen opens for him.
        choose(menu(), (int) -carl);
        assertEquals(carl, started().intent.getLongExtra("idInterested", 0));

        form.onVisitAddClick(picker(VISITS));
        // Dora's open visit is linked to the record directly and counts as a return visit only.
        choose(menu(), (int) -dora);
        assertEquals("Return visit added", ShadowToast.getTextOfLatestToast());
        assertEquals(1, value(VISITS));
        assertEquals(0, value(STUDIES));
        assertEquals(recordId, number("SELECT idService FROM Visit WHERE _id = ?", visit));
    }

    @Test
    public void minusUndoesNewestBibleStudy()
    {
        openRecord(1, 1);
        // With no stored visits nothing is removed, and a dialog says so.
        minus(STUDIES);
        assertEquals("There is no stored visit to undo", shadowOf(dialog()).getMessage().toString());
        assertEquals(1, value(STUDIES));

        // Eve is made with her visit, as the contact screen stores it.
        long eve = contact("Eve", 1);
        long ann = contact("Ann", 1);
        form.saveNewVisit(ann);
        insert("Visit", "idInterested", eve, "idService", recordId, "Date", "2023-10-02", "ReturnVisit", 1, "BibleStudy", 1, "IsNew", 1);
        form.addToCounters(1, 1);

        // The newest visit is Eve's, stored with IsNew 1, so undoing it also deletes her contact.
        minus(STUDIES);
        assertEquals("The bible study was removed", shadowOf(dialog()).getMessage().toString());
        assertEquals(0, number("SELECT COUNT(*) FROM Interested WHERE _id = ?", eve));
        assertEquals(2, value(STUDIES));
        // Undoing Ann's visit removes it but keeps her contact, leaving no visits at all.
        minus(STUDIES);
        assertEquals(1, value(VISITS));
        assertEquals(1, number("SELECT COUNT(*) FROM Interested WHERE _id = ?", ann));
        assertEquals(0, number("SELECT COUNT(*) FROM Visit"));
    }

    @Test
    public void longMinusTurnsBibleStudiesIntoReturnVisits()
    {
        openRecord(0, 0);
        form.saveNewVisit(contact("Ann", 1));
        // A long minus asks first; confirming turns the bible study visits into return visits and
        // empties the studies picker.
        picker(STUDIES).findViewById(R.id.btnMinus).performLongClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(picker(STUDIES).isEmpty());
        assertEquals(0, number("SELECT COUNT(*) FROM Visit WHERE BibleStudy = 1"));
        assertEquals(1, number("SELECT COUNT(*) FROM Visit WHERE ReturnVisit = 1"));
    }
}
