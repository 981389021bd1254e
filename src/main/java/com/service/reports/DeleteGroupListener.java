/*
 * Deletes the group held by its owning GroupOptionsListener. It opens a ReportDatabase, reports
 * any exception, then closes the database and reopens the group picker if the owner asks for that.
 */
package com.service.reports;

import android.content.DialogInterface;

import util.Messages;

class DeleteGroupListener implements DialogInterface.OnClickListener
{
    final GroupOptionsListener owner;

    DeleteGroupListener(GroupOptionsListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int i)
    {
        ReportDatabase db = new ReportDatabase(owner.fragment.hostActivity, false);
        try {
            db.openDb();
            db.deleteGroup(owner.groupId);
        } catch (Exception e) {
            Messages.reportException(e, owner.fragment.hostActivity);
        } finally {
            // This runs in finally, so the picker comes back whether the delete worked or threw.
            db.closeDb();
            if (owner.reopenPicker) owner.fragment.showGroupPicker();
        }
    }
}
