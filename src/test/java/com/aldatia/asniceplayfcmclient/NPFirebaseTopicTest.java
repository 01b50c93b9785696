/*
 * Drives NPFirebaseTopic and checks what FirebaseMessaging logs: one line per call, showing the
 * topic set after that call.
 */
package com.aldatia.asniceplayfcmclient;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NPFirebaseTopicTest {

	@Test
	public void subscribesAndDropsTopics() {
		NPFirebaseTopic.subscribeToTopic("news");
		NPFirebaseTopic.subscribeToTopic("events");
		NPFirebaseTopic.unsubscribeFromTopic("news");

		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseMessaging");
		assertEquals(3, logs.size());
		// The topics print sorted because FirebaseMessaging keeps them in a TreeSet, so events
		// comes before news; log 0 is the first subscribe.
		assertEquals("subscribed events, topics [events, news]", logs.get(1).msg);
		assertEquals("unsubscribed news, topics [events]", logs.get(2).msg);
	}
}
