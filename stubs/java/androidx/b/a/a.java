/* Stand-in for a shortened androidx class that Lyrics_Edit only names as a field type. */
package androidx.b.a;

public class a {
}
