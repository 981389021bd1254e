/*
 * Handles the neutral button that showGroupDialog adds for groups whose id is above 2. It holds
 * the fragment, the group's identity, the reopen flag and the dialog's widgets. On click it shows
 * an options prompt titled with the group name and passes DeleteGroupListener and
 * EditGroupListener as its two handlers. Both handlers read everything they need back from these
 * fields, so the fields must refer to the widgets of the dialog that was open.
 */
package com.service.reports;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import util.Options;

class GroupOptionsListener implements DialogInterface.OnClickListener
{
    final ServiceRecordFragment fragment;
    final String name;
    final long groupId;
    final boolean reopenPicker;
    final EditText nameField;
    final RadioGroup optionGroup;
    final CheckBox disabledBox;

    GroupOptionsListener(ServiceRecordFragment fragment, String name, long groupId, boolean reopenPicker, EditText nameField, RadioGroup optionGroup, CheckBox disabledBox) {
        this.fragment = fragment;
        this.name = name;
        this.groupId = groupId;
        this.reopenPicker = reopenPicker;
        this.nameField = nameField;
        this.optionGroup = optionGroup;
        this.disabledBox = disabledBox;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int whichButton)
    {
        com.service.common.UiUtils.showOptions(fragment.context, name, Options.createOptions(fragment.context, 2131755161, R.string.delete_group, R.string.delete_group_hint, R.string.delete),
                new DeleteGroupListener(this),
                new EditGroupListener(this)
        );
    }
}
