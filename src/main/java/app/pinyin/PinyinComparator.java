package app.pinyin;

import com.selmetix.wfc.enterprise.models.ContactUserInformation;

import java.util.Comparator;

/**
 * Orders contacts by the pinyin of their names, for the letter index of the contact list.
 */
public class PinyinComparator implements Comparator<ContactUserInformation> {

    @Override
    public int compare(ContactUserInformation lhs, ContactUserInformation rhs) {
        return lhs.pinyinName.compareToIgnoreCase(rhs.pinyinName);
    }
}
