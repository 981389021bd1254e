/*
 * Goes back to the group dialog through showGroupDialog. It reads the name, the checked radio
 * option and the disabled checkbox from the owner's widgets, so values typed before leaving are
 * kept.
 */
package com.service.reports;

import android.content.DialogInterface;

class EditGroupListener implements DialogInterface.OnClickListener
{
    final GroupOptionsListener owner;

    EditGroupListener(GroupOptionsListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        String name = owner.nameField.getText().toString();
        int option = owner.fragment.optionFromRadioId(owner.optionGroup.getCheckedRadioButtonId());
        owner.fragment.showGroupDialog(owner.groupId, name, option, com.service.common.UiUtils.toInt(owner.disabledBox), owner.reopenPicker);
    }
}
