package com.galvovex.apabikit.domain.readingdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.galvovex.apabikit.def.Converter;
import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.ReadingDataObjectCreator;
import com.galvovex.apabikit.domain.doc.cebx.DataAccessor;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXFileWrapper;

/** Highlights and notes are saved into the document on exit and read back when it is opened again. */
@RunWith(RobolectricTestRunner.class)
public class ReadingDataSaveTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CEBXDocWrapper open(File f) {
		CEBXFileWrapper file = new CEBXFileWrapper();
		assertTrue(file.Init("", "", ""));
		assertTrue(file.Open(f.getPath(), 0));
		return file.OpenDoc(0);
	}

	@Test
	public void highlightAndNoteReadBackEqual() throws Exception {
		System.loadLibrary("xekdpkmercepub");
		File book = tmp.newFile("book.cebx");
		Files.write(book.toPath(), "第一页\n春眠不觉晓\f第二页\n".getBytes(StandardCharsets.UTF_8));

		Highlight hl = ReadingDataObjectCreator.getInstance().createHighlight(true);
		hl.author = "读者";
		hl.color = 0xff00ff00;
		hl.getStartRefPos().setRefPosFixedPart(7L, 1, 0);
		hl.getStartRefPos().setRefPosReflowPart(1, 0);
		hl.getEndRefPos().setRefPosFixedPart(7L, 1, 4);
		hl.getEndRefPos().setRefPosReflowPart(1, 4);
		Note note = ReadingDataObjectCreator.getInstance().createNote(true);
		note.author = "读者";
		note.setFixedPos(2, 36.5f, 60.0f);
		note.paraIndex = 3;
		note.elemIndex = 1;
		note.setContent("好句子 <&>");

		DataAccessor data = DataAccessor.getInstance();
		data.storeToDb(hl);
		data.storeToDb(note);
		assertTrue(data.saveToFile(open(book)));

		assertTrue(data.loadFromFile(open(book)));
		assertEquals(1, data.getAllHighlights().size());
		Highlight hl2 = data.getAllHighlights().get(0);
		assertEquals(hl.author, hl2.author);
		assertEquals(hl.color, hl2.color);
		assertEquals(Converter.dateToString(hl.creationTime), Converter.dateToString(hl2.creationTime));
		assertEquals(hl.toString(), hl2.toString());
		assertEquals(1, data.getAllNotes().size());
		Note note2 = data.getAllNotes().get(0);
		assertEquals(note.author, note2.author);
		assertEquals(2, note2.pageNum);
		assertEquals(36.5f, note2.mPos.x, 0f);
		assertEquals(60.0f, note2.mPos.y, 0f);
		assertEquals(3, note2.paraIndex);
		assertEquals(1, note2.elemIndex);
		assertEquals("好句子 <&>", note2.getContent());
	}
}
