package app.reader.html.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixlara.book.layout.Annotation2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** An HTML chapter becomes the reader's list of paragraphs. */
@RunWith(RobolectricTestRunner.class)
public class HtmlChapterTest {

  private static final String INDENT = "\u3000\u3000";

  private static List<Annotation2> parse(ChapterDecryptor parser, String html) {
    assertTrue(parser.parseFragment(html, false));
    @SuppressWarnings("unchecked")
    List<Annotation2> paragraphs = parser.paragraphs;
    return paragraphs;
  }

  @Test
  public void headingsParagraphsBreaksAndRules() {
    List<Annotation2> p = parse(new ChapterDecryptor(),
        "<html><body><h1 id=\"c1\">第一章</h1>"
            + "<p>春天来了。</p><p>第一行<br/>第二行</p><hr/><p><b>完</b></p></body></html>");
    assertEquals(6, p.size());
    assertEquals("第一章", p.get(0).name);
    assertEquals(31, p.get(0).kind);
    assertEquals("#c1", p.get(0).data.getTags().get(0));
    assertEquals(INDENT + "春天来了。", p.get(1).name);
    assertEquals(INDENT + "第一行", p.get(2).name);
    assertEquals(INDENT + "第二行", p.get(3).name);
    assertEquals(39, p.get(4).kind);
    // a paragraph that is wholly bold is emphasized and not indented
    assertEquals("完", p.get(5).name);
    assertEquals(33, p.get(5).kind);
  }

  @Test
  public void boldHeadingDoesNotMakeTheNextParagraphEmphasized() {
    List<Annotation2> p = parse(new ChapterDecryptor(), "<body><h2><b>第一章</b></h2><p>天亮了</p></body>");
    assertEquals(2, p.size());
    assertEquals(32, p.get(0).kind);
    assertEquals(0, p.get(1).kind);
    assertEquals(INDENT + "天亮了", p.get(1).name);
  }

  @Test
  public void linksPointAtAnchorsAndOtherFiles() {
    ChapterDecryptor parser = new ChapterDecryptor();
    parser.baseUrl = "OEBPS/";
    List<Annotation2> p = parse(parser, "<body><p>见<a href=\"#n1\">注一</a>，又见<a href=\"第 2 章.html#x\">下章</a></p>"
        + "<p><a name=\"n1\"></a>注一：说明。</p><p><a href=\"http://example.com/a\">网</a></p>"
        + "<p><img src=\"img/a%20b.png\"/></p></body>");
    assertEquals(4, p.size());
    assertEquals(INDENT + "见注一，又见下章", p.get(0).name);
    // the last link of a paragraph is the one kept
    assertEquals("OEBPS/%E7%AC%AC%202%20%E7%AB%A0.html#x", p.get(0).data.getLink());
    assertEquals("#n1", p.get(1).data.getTags().get(0));
    assertEquals("http://example.com/a", p.get(2).data.getLink());
    // a picture is a paragraph of its own holding its address
    assertEquals(10, p.get(3).kind);
    assertEquals("OEBPS/img/a%20b.png", p.get(3).data.label);
  }

  @Test
  public void entitiesAreDecodedAndBrokenOnesKeptAsText() {
    List<Annotation2> p = parse(new ChapterDecryptor(),
        "<p>&lt;书&gt; &amp; &#20013;&#x6587;&hellip; AT&T &bogus; 1 < 2</p>");
    assertEquals(1, p.size());
    assertEquals(INDENT + "<书> & 中文\u2026 AT&T &bogus; 1 < 2", p.get(0).name);
  }

  @Test
  public void lineBreaksInTheMarkupAreBlanksExceptInPre() {
    ChapterDecryptor parser = new ChapterDecryptor();
    List<Annotation2> p = parse(parser, "<body>\n  <p>秋风\r\n    起了</p>\n<p>a <font color=\"red\">b</font></p>"
        + "<pre>一\n二</pre></body>");
    assertEquals(3, p.size());
    // a wrapped source line stays one paragraph; an unknown tag keeps its text
    assertEquals(INDENT + "秋风 起了", p.get(0).name);
    assertEquals(INDENT + "a b", p.get(1).name);
    assertEquals(INDENT + "秋风 起了\n" + INDENT + "a b\n" + INDENT + "一\n二", parser.getText());
  }

  @Test
  public void malformedHtmlStillGivesEveryParagraph() {
    ChapterDecryptor parser = new ChapterDecryptor();
    List<Annotation2> p = parse(parser, "<BODY><P>一<b>二</P></i><p>三<br>四<div>五<!-- 注释 --></body");
    assertEquals(4, p.size());
    assertEquals(INDENT + "一二", p.get(0).name);
    assertEquals(INDENT + "三", p.get(1).name);
    assertEquals(INDENT + "四", p.get(2).name);
    assertEquals(INDENT + "五", p.get(3).name);
    // plain text without tags is one paragraph; blank input leaves the result alone
    parse(parser, "只有文字");
    assertEquals(INDENT + "只有文字", parser.getText());
    assertEquals(false, parser.parseFragment("  ", false));
    assertEquals(INDENT + "只有文字", parser.getText());
    // inline markup alone is one paragraph too
    parse(parser, "<b>只有粗体</b>");
    assertEquals("只有粗体", parser.getText());
  }
}
