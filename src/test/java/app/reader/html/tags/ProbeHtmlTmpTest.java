package app.reader.html.tags;

import org.junit.Test;

public class ProbeHtmlTmpTest {
  private static void p(String html) {
    ChapterDecryptor d = new ChapterDecryptor();
    d.parseFragment(html, false);
    System.out.println("PROBE " + html.replace("\n", "\\n") + " => [" + d.getText().replace("\n", "\\n") + "]");
  }

  @Test
  public void probe() {
    p("<p>  秋风\n  起了  </p>\n<p>b</p>");
    p("<p>a <font color=\"red\">b</font> c</p>");
    p("<div><p>外<span>中</span></p>尾</div>");
    p("<p>a&nbsp;&nbsp;b</p>");
    p("<p>one\r\ntwo</p>");
    p("<h3>蒸蟹</h3>\n<p>秋风起，<b>蟹脚痒</b>。</p>\n<p>父亲说&ldquo;<em>九雌十雄</em>&rdquo;<br/>母亲笑了。</p>");
    p("<p><b>全</b></p><p>x</p>");
    p("<ul><li>一</li><li>二</li></ul>");
    p("<p>甲</p>乙<p>丙</p>");
    p("<table><tr><td>a</td><td>b</td></tr></table>");
    p("<p>a<br>b<br/>c</p>");
    p("<p>x<unknown>y</unknown>z</p><script>var a=1;</script><p>w</p>");
    p("<p>a</p><style>p{color:red}</style><p>b</p>");
  }
}
