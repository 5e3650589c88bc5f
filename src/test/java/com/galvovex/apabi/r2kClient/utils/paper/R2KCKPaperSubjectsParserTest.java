package com.galvovex.apabi.r2kClient.utils.paper;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.galvovex.apabi.stubserver.StandInServer;

/** C8: the newspaper categories come from the device server's subject list. */
@RunWith(RobolectricTestRunner.class)
public class R2KCKPaperSubjectsParserTest {

	@Test
	public void theServedSubjectsAreListedOnceEachInOrder() throws Exception {
		String base = StandInServer.start().getBaseUrl();
		R2KCKPaperSubjectsParser parser = new R2KCKPaperSubjectsParser();
		parser.parse(new String(StandInServer.body(StandInServer.get(base + "r2k/api/subjectCode", null)), StandardCharsets.UTF_8));
		assertEquals(Arrays.asList("时政", "生活", "法制"), parser.papersVec);
	}
}
