/*
 * Checks the contact backup and restore path against an in-process contacts provider, writing each
 * backup to a temporary file. backup turns every raw contact with data into a 2.1 card and appends
 * the card count. The tests then parse that file, or a literal 3.0 card, back into the provider
 * through committer and compare a second backup with the expected cards.
 */
package com.lorvitro.vcard;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.huawei.osc.stubs.ContactsProvider;
import com.lorvitro.vcard.Exception.VCardVersionException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VCardTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ContentResolver resolver;

	private File file;

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh provider under the contacts authority and an empty file for
		// backup to overwrite.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		file = tmp.newFile("vcard-test.vcf");
	}

	/** Backup (as CreateFileThread does), count (VCardReadThread's first pass), restore into an emptied provider. */
	@Test
	public void backupAndRestore() throws Exception {
		addContact(row(StructuredName.CONTENT_ITEM_TYPE, "data1", "张三", "data3", "张", "data2", "三"),
				row(Phone.CONTENT_ITEM_TYPE, "data1", "13800000001", "data2", Phone.TYPE_MOBILE),
				row(Phone.CONTENT_ITEM_TYPE, "data1", "010-12345678", "data2", Phone.TYPE_HOME),
				row(Email.CONTENT_ITEM_TYPE, "data1", "zhang@example.com", "data2", Email.TYPE_WORK));
		addContact(row(StructuredName.CONTENT_ITEM_TYPE, "data1", "John Smith", "data3", "Smith", "data2", "John"));
		// A raw contact with no data rows: the composer reports no content for it, so only two
		// cards are written.
		addContact();
		String cards = backup();
		// The file ends with the last card, a blank line and the count 2, not 3.
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").endsWith("END:VCARD\r\n\r\n2"));
		assertTrue(cards.contains("N;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=E5=BC=A0;=E4=B8=89;;;\r\n"));
		assertTrue(cards.contains("TEL;CELL:13800000001\r\nTEL;HOME:010-12345678\r\nEMAIL;WORK:zhang@example.com\r\n"));

		VCardEntryCounter counter = new VCardEntryCounter();
		VCardSourceDetector detector = new VCardSourceDetector();
		// One pass feeds both builders: the counter tallies cards, and the detector estimates the
		// charset used for the restore.
		new VCardParser_V21(null).parse(new FileInputStream(file), "UTF-8",
				new VCardBuilderCollection(Arrays.<VCardBuilder> asList(counter, detector)), false);
		assertEquals(2, counter.getCount());
		// Removes every raw contact with the sync-adapter flag, under which the contacts contract
		// deletes rows outright instead of flagging them.
		resolver.delete(RawContacts.CONTENT_URI.buildUpon()
				.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build(), null, null);

		String charset = detector.getEstimatedCharset();
		new VCardParser_V21(null).parse(new FileInputStream(file), charset, committer(charset), false);
		// The restored contacts must compose to the very same cards as before, in the same order.
		assertEquals(cards, backup());
		Cursor names = resolver.query(Data.CONTENT_URI, new String[] { "data1" }, "data1='张三'", null, null);
		// The name row was restored once, not duplicated.
		assertEquals(1, names.getCount());
		names.close();
	}

	/** VCardReadThread's fallback: a 3.0 card fails in the 2.1 parser and is read by the 3.0 one. */
	@Test
	public void v30Card() throws Exception {
		byte[] card = ("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Li;Si;;;\r\nFN:Li Si\r\nTEL;TYPE=CELL,PREF:123\r\n"
				+ "NOTE:a\\, b\\n\r\n c\r\nEND:VCARD\r\n").getBytes("UTF-8");
		try {
			// The 2.1 parser must reject a VERSION:3.0 card with VCardVersionException before the
			// 3.0 parser is tried.
			new VCardParser_V21(null).parse(new ByteArrayInputStream(card), null, committer(null), false);
			fail();
		} catch (VCardVersionException expected) {
		}
		new VCardParser_V30().parse(new ByteArrayInputStream(card), null, committer(null), false);
		// Composing back as 2.1 turns TYPE=CELL,PREF into CELL;PREF and writes the unfolded,
		// unescaped note as quoted-printable with its charset.
		assertEquals("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Li;Si;;;\r\nFN:Li Si\r\nTEL;CELL;PREF:123\r\n"
				+ "NOTE;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:a,=20b=0Ac\r\nEND:VCARD\r\n", backup());
	}

	private VCardBuilder committer(String charset) {
		// The source and target charset get the same value, which is null in v30Card; the
		// EntryCommitter inserts each parsed entry through resolver.
		VCardDataBuilder builder = new VCardDataBuilder(charset, charset, false,
				VCardConfig.getVCardTypeFromString("default"), null);
		builder.addEntryHandler(new EntryCommitter(resolver));
		return builder;
	}

	private static ContentValues row(String mimeType, Object... columnsAndValues) {
		ContentValues row = new ContentValues();
		row.put(Data.MIMETYPE, mimeType);
		// Arguments come as column and value pairs; values are stored through String.valueOf, so
		// type constants become strings, and an odd count throws ArrayIndexOutOfBoundsException on
		// the last column.
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			row.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
		}
		return row;
	}

	private void addContact(ContentValues... rows) {
		// Inserts an empty raw contact and takes its id from the last segment of the returned uri.
		String id = resolver.insert(RawContacts.CONTENT_URI, new ContentValues()).getLastPathSegment();
		for (ContentValues row : rows) {
			// The passed ContentValues are modified in place to point at the new raw contact.
			row.put(Data.RAW_CONTACT_ID, id);
			resolver.insert(Data.CONTENT_URI, row);
		}
	}

	/** The file CreateFileThread writes: one card per contact with data, then the number of cards. */
	private String backup() throws Exception {
		StringBuilder cards = new StringBuilder();
		int count = 0;
		VCardComposer composer = new VCardComposer();
		// Only raw contacts not flagged deleted are read, in the provider's order.
		Cursor cursor = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID }, "deleted=0", null,
				null);
		while (cursor.moveToNext()) {
			ContactStruct contact = new ContactStruct();
			String id = cursor.getString(0);
			ContactsQueryHelper.getContactName(resolver, id, contact);
			ContactsQueryHelper.getPhones(resolver, id, contact);
			ContactsQueryHelper.getEmails(resolver, id, contact);
			ContactsQueryHelper.getIMs(resolver, id, contact);
			ContactsQueryHelper.getPostalAddress(resolver, id, contact);
			ContactsQueryHelper.getOrgs(resolver, id, contact);
			ContactsQueryHelper.getNotes(resolver, id, contact);
			ContactsQueryHelper.getNickNames(resolver, id, contact);
			ContactsQueryHelper.getWebSites(resolver, id, contact);
			String card = composer.createVCard(contact, 1);
			// hasContent reflects the card just composed, so empty contacts add neither a card nor
			// a count.
			if (composer.hasContent()) {
				cards.append(card);
				count++;
			}
		}
		cursor.close();
		OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		// The trailer is a blank line then the count, while the returned string holds the cards
		// alone for comparison.
		writer.write(cards + "\r\n" + count);
		writer.close();
		return cards.toString();
	}
}
