/*
 * Robolectric tests of how server JSON replies are decoded. They cover Base64 text fields, topic
 * lists saved to the local database, login status, children rows, and Gson-read maps and lists.
 * Malformed or incomplete input is expected to yield null, an empty list, or fewer rows rather
 * than an exception. Only the first test opens a database, and close() clears it after every test.
 */
package com.cysaro.edu.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cysaro.edu.dao.DBDao;
import com.cysaro.edu.dao.TopicDAO;
import com.cysaro.edu.model.TopicEntity;
import com.cysaro.edu.response.bll.TopicBLL;
import com.cysaro.edu.response.model.ChildrenResponse;
import com.cysaro.edu.response.model.GroupResponse;
import com.cysaro.edu.response.model.HomeWorkParseJsonTools;
import com.cysaro.edu.response.model.LoginResponse;
import com.cysaro.edu.response.model.LoginStatus;
import com.cysaro.edu.response.model.MessageResponse;
import com.cysaro.util.Base64;
import com.cysaro.util.ChildrenUtil;
import com.cysaro.util.GsonUtil;

import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

	@After
	public void close() {
		DBDao.clearDB();
	}

	/**
	 * Builds one topic object in which content, truename and sendto are Base64-encoded. The reback
	 * argument is inserted as raw JSON, either an empty string or an object.
	 */
	private static String topic(String id, String type, String content, String reback) {
		return "{\"id\":\"" + id + "\",\"type\":\"" + type + "\",\"content\":\"" + Base64.encodeFromDefaultString(content)
				+ "\",\"truename\":\"" + Base64.encodeFromDefaultString("王老师") + "\",\"creater\":\"t001\",\"sendto\":\""
				+ Base64.encodeFromDefaultString("一班") + "\",\"sendtousername\":\"g1\",\"inserttime\":\"2024-05-06 14:03:22.000\","
				+ "\"rebackList\":" + reback + ",\"weidushu\":2,\"logoimg\":\"\",\"md5code\":\"m\",\"fid\":\"\",\"kzm\":\"\","
				+ "\"lock\":\"0\",\"reback\":1,\"upfile\":0,\"zan\":0,\"starttime\":\"\",\"updatetime\":\"\",\"title\":\"\","
				+ "\"description\":\"\",\"weather\":\"\",\"addflag\":\"\",\"sharecount\":\"\",\"place\":\"\",\"roletype\":\"012\","
				+ "\"sharestate\":\"\",\"sharefrom\":\"\",\"lang\":\"\"}";
	}

	@Test
	public void topicListIsDecodedAndStored() {
		DBDao.initDB(RuntimeEnvironment.getApplication(), "t001");
		// Topic 1 is a plain message, topic 2 is homework with an image reply, and topic 3 has
		// content that is not JSON.
		String json = "[" + topic("1", "1", "{\"content\":\"明天春游\"}", "\"\"") + ","
				+ topic("2", "5", "{\"content\":\"背课文\",\"counts\":\"4\",\"comments\":\"1\"}",
						"{\"inserttime\":\"2024-05-07 08:00:00.000\",\"content\":\"\",\"kzm\":\"jpg\"}")
				+ "," + topic("3", "1", "not json", "\"\"") + "]";
		// Three topics go in but only two are expected back; topic 3 is dropped and never stored.
		List<TopicEntity> saved = TopicBLL.saveResponseTopic(LoginResponse.construct(json), RuntimeEnvironment.getApplication());
		assertEquals(2, saved.size());
		TopicEntity first = TopicDAO.getTopic("1");
		assertEquals("明天春游", first.content);
		assertEquals("王老师", first.fromWhoName);
		assertEquals("一班", first.toWhoName);
		assertEquals(2, first.weidushu);
		TopicEntity homework = TopicDAO.getTopic("2");
		// A reply whose kzm is "jpg" and whose content is empty is expected to show as the
		// placeholder "[图片]".
		assertEquals("[图片]", homework.rebackContent);
		// Both topics share the same inserttime, so the later lastdate can only come from the
		// reply's later time.
		assertTrue(homework.lastdate.after(first.lastdate));
		assertEquals(TopicEntity.TYPE_ZUOYE, homework.type);
		assertNull(TopicDAO.getTopic("3"));
		// The sender's ctruename is Base64-decoded into its name.
		List<MessageResponse> msgs = GsonUtil.getMessageResponseList("[{\"creater\":\"p1\",\"ctruename\":\""
				+ Base64.encodeFromDefaultString("张伟") + "\"}]");
		assertEquals("张伟", msgs.get(0).getSender().name);
	}

	@Test
	public void loginStatusDecodesMessageAndKeepsChildren() {
		// The CS field is expected to be kept as the raw comma-separated string.
		LoginStatus ok = LoginStatus.ConstructLoginStatus("{\"s\":\"1\",\"c\":\"010\",\"n\":\"李妈妈\",\"u\":\"13800000001\","
				+ "\"CS\":\"s01,李小明,http://x/1.png\",\"md5code\":\"ab\",\"r\":\"\",\"d\":\"\"}");
		assertEquals("1", ok.getS());
		assertEquals("010", ok.getC());
		assertEquals("s01,李小明,http://x/1.png", ok.getCs());
		// On failure the r field is Base64-decoded, and fields missing from the reply come back as
		// null.
		LoginStatus failed = LoginStatus.ConstructLoginStatus("{\"s\":\"0\",\"r\":\"" + Base64.encodeFromDefaultString("密码错误") + "\"}");
		assertEquals("密码错误", failed.getR());
		assertNull(failed.getC());
	}

	@Test
	public void childrenRowsWithMissingKeysAreDropped() {
		// The second row lacks most keys and is dropped. The group id passed in is attached to
		// each row that is kept.
		List<ChildrenResponse> rows = ChildrenUtil.getChildrenResponseList("[{\"u\":\"s01\",\"t\":\""
				+ Base64.encodeFromDefaultString("李小明") + "\",\"i\":\"\",\"rc\":\"1\",\"yc\":\"0\",\"gc\":\"3\",\"md5code\":\"\"},"
				+ "{\"u\":\"s02\",\"t\":\"x\"}]", "g1");
		assertEquals(1, rows.size());
		assertEquals("李小明", rows.get(0).getTrueName());
		assertEquals(3, rows.get(0).getGreencount());
		assertEquals("g1", rows.get(0).getGroupId());
	}

	@Test
	public void brokenOrUnexpectedRepliesGiveNoResultInsteadOfThrowing() {
		// An HTML error page still gives a LoginStatus object, only with a null s, while the
		// children readers return null.
		assertNull(LoginStatus.ConstructLoginStatus("<html>502 Bad Gateway</html>").getS());
		assertNull(ChildrenUtil.getChildrenResponseList("<html>", "g1"));
		assertNull(ChildrenUtil.getParentChildrenResponseList("<html>"));
		assertNull(ChildrenUtil.getChildrenList("<html>"));
		assertNull(ChildrenUtil.getChildrenList("{}"));
		// A group with a null truename is dropped, so the list is empty rather than null.
		assertEquals(0, GsonUtil.getGroupResponseList("[{\"username\":\"g3\",\"truename\":null,\"amount\":2,\"attribute\":\"1\"}]").size());
		// A vote topic with empty extra content is expected to give no content object.
		TopicEntity vote = new TopicEntity();
		vote.type = TopicEntity.TYPE_VOTE;
		vote.extraContent = "";
		assertNull(vote.getContentObject());
	}

	@Test
	public void gsonReadersKeepTheTypesTheScreensCast() {
		// The second group lacks "attribute" and is dropped; amount is read as an int.
		List<GroupResponse> groups = GsonUtil.getGroupResponseList("[{\"username\":\"g1\",\"truename\":\"一班\",\"amount\":4,\"attribute\":\"1\"},"
				+ "{\"username\":\"g2\",\"truename\":\"二班\",\"amount\":3}]");
		assertEquals(1, groups.size());
		assertEquals(4, groups.get(0).getAmount());
		// Gson reads untyped JSON into a map with Boolean for true and Double for every number, so
		// 100 comes back as 100.0.
		HashMap map = GsonUtil.getHashMap("{\"df\":true,\"data\":[{\"fen\":100}]}");
		assertEquals(Boolean.TRUE, map.get("df"));
		assertEquals(100.0, ((java.util.Map) ((List) map.get("data")).get(0)).get("fen"));
		// Truncated JSON gives null instead of an exception.
		assertNull(GsonUtil.getHashMap("{"));
	}

	@Test
	public void homeworkBooksStopAtTheFirstBadEntry() {
		// Parsing stops at the second entry, which lacks fields, so only the first book is
		// returned; miao_shu becomes the book name.
		assertEquals(1, HomeWorkParseJsonTools.parseBookInfo("{\"data\":[{\"username\":\"u\",\"answerCount\":2,\"miao_shu\":\"语文\","
				+ "\"bookId\":\"b1\"},{\"username\":\"u\"}]}").size());
		assertEquals("语文", HomeWorkParseJsonTools.parseBookInfo("{\"data\":[{\"username\":\"u\",\"answerCount\":2,"
				+ "\"miao_shu\":\"语文\",\"bookId\":\"b1\"}]}").get(0).getBookName());
		assertEquals(0, HomeWorkParseJsonTools.parseAnswerInfo("{}").size());
	}
}
