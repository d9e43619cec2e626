/*
 * Robolectric tests of the local database layer. Before each test the database for user "t001" is
 * opened, and after each test it is cleared, so no rows carry over between tests. A helper stores
 * topics with a chosen id, type and time. The tests check topic paging, sort order and type
 * filtering, updates and deletes, one contact row per person, badge records that survive a
 * children refresh, and separate databases per user.
 */
package com.cysaro.edu.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.activeandroid.query.Delete;
import com.cysaro.edu.model.ChildReadBadgeRecord;
import com.cysaro.edu.model.ChildrenDetailEntity;
import com.cysaro.edu.model.ContactEntity;
import com.cysaro.edu.model.GroupEntity;
import com.cysaro.edu.model.TopicEntity;
import com.cysaro.edu.response.bll.TopicBLL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	@Before
	public void open() {
		// The database is chosen by user name; eachUserHasOwnDatabase relies on this by switching
		// names.
		DBDao.initDB(RuntimeEnvironment.getApplication(), "t001");
	}

	@After
	public void close() {
		// Clearing after each test keeps one test's rows out of the next.
		DBDao.clearDB();
	}

	/**
	 * Saves right away, so the returned entity is already a stored row and a later save() on it
	 * updates that row.
	 */
	private static TopicEntity topic(String id, int type, long lastdate) {
		TopicEntity t = new TopicEntity();
		t.topicId = id;
		t.type = type;
		t.lastdate = new Date(lastdate);
		t.save();
		return t;
	}

	@Test
	public void topicsPageNewestFirstAndFilterByType() {
		TopicEntity a = topic("a", TopicEntity.TYPE_MSG, 1000);
		TopicEntity b = topic("b", TopicEntity.TYPE_ZUOYE, 3000);
		TopicEntity c = topic("c", TopicEntity.TYPE_ZUOYEZTE, 2000);
		List<TopicEntity> sorted = new ArrayList<TopicEntity>(Arrays.asList(a, b, c));
		// This comparator is expected to order by lastdate, newest first: b (3000), then c (2000),
		// then a (1000).
		Collections.sort(sorted, new TopicEntity(TopicEntity.SORT_BY_LASTMSGTIME));
		assertEquals(Arrays.asList(b, c, a), sorted);
		// With these arguments the DAO is expected to return the same order, limited to the two
		// newest topics.
		List<TopicEntity> page = TopicDAO.getAllTopic(2, 1);
		assertEquals(2, page.size());
		assertEquals("b", page.get(0).topicId);
		assertEquals("c", page.get(1).topicId);
		// The four-argument form filters by type, and the test expects two of the three stored
		// topics to match.
		List<TopicEntity> homework = TopicDAO.getAllTopic(5, 9, 10, 1);
		assertEquals(2, homework.size());
		// The stored Date is expected to come back with the same millisecond value.
		assertEquals(3000, TopicDAO.getTopic("b").lastdate.getTime());
	}

	@Test
	public void saveUpdatesTheStoredRowAndDeleteRemovesIt() {
		TopicEntity t = topic("a", TopicEntity.TYPE_MSG, 1000);
		t.weidushu = 3;
		// A second save on the same instance must update the row, not add one, so the count stays
		// at 1.
		t.save();
		assertEquals(1, TopicDAO.getAllTopic().size());
		assertEquals(3, TopicDAO.getTopicById("a").weidushu);
		// The delete goes through ActiveAndroid directly, and getTopic is then expected to return
		// null for a missing id.
		new Delete().from(TopicEntity.class).where("topicId = ?", "a").execute();
		assertNull(TopicDAO.getTopic("a"));
	}

	@Test
	public void myContactsKeepOneRowPerPersonAndGroupsFilterByType() {
		// The same person is saved once per group, giving two rows that share contactId "p1".
		for (String group : new String[] { "g1", "g2" }) {
			ContactEntity c = new ContactEntity();
			c.contactId = "p1";
			c.name = "张三";
			c.namepinin = "zhangsan";
			c.groupId = group;
			c.ismycontact = 1;
			c.save();
		}
		GroupEntity g = new GroupEntity();
		g.groupId = "g1";
		g.name = "一班";
		g.groupType = "2";
		g.save();
		// Both lookups, with and without a group id, are expected to collapse to a single row for
		// the person.
		assertEquals(1, ContactDAO.queryAllMyContact(1).size());
		assertEquals(1, ContactDAO.queryAllMyContact(1, "g2").size());
		assertEquals(1, ContactDAO.queryAllStudentsGroup("2").size());
		// The lookup for "g1" is expected to return the group, with isperson set to 2.
		assertEquals(2, ((GroupEntity) ContactDAO.queryContactByUid(2, "g1")).isperson);
		// items() is expected to return only the contact row in "g1", not the one in "g2".
		assertEquals("g1", g.items().get(0).groupId);
		assertEquals(1, g.items().size());
	}

	@Test
	public void badgeRecordsArePerChildAndOutliveTheParentsChildrenRefresh() {
		for (String child : new String[] { "s001", "s002" }) {
			ChildReadBadgeRecord r = new ChildReadBadgeRecord();
			r.childId = child;
			r.flag = "G";
			r.save();
		}
		// "s009" is absent from the refreshed list below, so the refresh is expected to remove
		// this row.
		ChildrenDetailEntity gone = new ChildrenDetailEntity();
		gone.contactId = "s009";
		gone.save();
		// The refresh names only "s001". After it, the children table is expected to hold just
		// "s001", while the badge records are kept.
		TopicBLL.saveParentChildrenInfo("[{\"u\":\"s001\",\"t\":\"\",\"i\":\"\",\"rc\":\"0\",\"yc\":\"0\",\"gc\":\"1\","
				+ "\"runc\":\"0\",\"yunc\":\"0\",\"gunc\":\"0\",\"md5code\":\"\"}]", new HashMap());
		assertEquals(1, ChildrenEvaluateDao.queryChildrenHealthRecordByFlag("G", "s001").size());
		assertEquals("s001", ChildrenDetailDAO.queryAllMsgContact().get(0).contactId);
		assertEquals(1, ChildrenDetailDAO.queryAllMsgContact().size());
	}

	@Test
	public void eachUserHasOwnDatabase() {
		topic("a", TopicEntity.TYPE_MSG, 1000);
		// Switching to another user's database shows none of t001's rows, and switching back shows
		// them again.
		DBDao.initDB(RuntimeEnvironment.getApplication(), "13800000001");
		assertEquals(0, TopicDAO.getAllTopic().size());
		DBDao.initDB(RuntimeEnvironment.getApplication(), "t001");
		assertEquals(1, TopicDAO.getAllTopic().size());
	}
}
