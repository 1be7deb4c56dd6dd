package app.contacts.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.selmetix.wfc.enterprise.models.ContactUserInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.pinyin.PinyinComparator;
import app.pinyin.PinyinTable;

/** Contacts get their pinyin, are sorted by it and the contacts adapter indexes them by its first letter, as the contact chooser does. */
@RunWith(RobolectricTestRunner.class)
public class ContactIndexTest {

    private static ContactUserInformation contact(String name) {
        ContactUserInformation contact = new ContactUserInformation();
        contact.userName = name;
        contact.pinyinName = PinyinTable.encode(name, false);
        contact.firstPinyin = PinyinTable.encode(name, true);
        return contact;
    }

    @Test
    public void contactsAreSortedAndIndexedByPinyinInitial() {
        List<ContactUserInformation> contacts = new ArrayList<>();
        contacts.add(contact("张伟"));
        contacts.add(contact("李娜"));
        contacts.add(contact("王芳"));
        contacts.add(contact("刘洋"));
        Collections.sort(contacts, new PinyinComparator());

        ContactsAdapter adapter = new ContactsAdapter(RuntimeEnvironment.getApplication(), null);
        adapter.setContacts(new ArrayList<Object>(contacts));

        assertEquals("李娜", contacts.get(0).userName);
        assertEquals("张伟", contacts.get(3).userName);
        assertArrayEquals(new String[]{"L", "W", "Z"}, adapter.getSections());
        // 李娜 and 刘洋 share "L"; 王芳 opens "W" at 2, 张伟 opens "Z" at 3
        assertEquals(0, adapter.getPositionForSection(0));
        assertEquals(2, adapter.getPositionForSection(1));
        assertEquals(3, adapter.getPositionForSection(2));
    }
}
