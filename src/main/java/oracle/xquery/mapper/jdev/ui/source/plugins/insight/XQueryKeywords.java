/*
 * Holds a fixed table that maps XQuery keyword text to an integer value. The table is filled once,
 * when the class loads, and the completion insight code reads it through keywords(). Callers can
 * look up or iterate the keyword strings and their numbers, but the returned map does not let them
 * add, replace or remove entries.
 */
package oracle.xquery.mapper.jdev.ui.source.plugins.insight;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class XQueryKeywords {

  /**
   * Shared table for the whole class, keyed by the exact lower-case spelling, so lookups are
   * case-sensitive. Because it is a HashMap, iteration follows hashing and not the order of the
   * puts below.
   */
  private static Map<String, Integer> keywords = new HashMap<>();

  static {
        // All entries are loaded in this one static block before any caller can reach the map. The
        // numbers are stored exactly as written and are not computed from the keyword text.
        keywords.put("ancestor", 4);
        keywords.put("ancestor-or-self", 5);
        keywords.put("and", 6);
        keywords.put("as", 7);
        keywords.put("ascending", 8);
        keywords.put("at", 9);
        // When a keyword is put more than once, each later put replaces the earlier value, so only
        // the last number is kept. attribute ends up mapped to 13, comment to 31, element to 58,
        // processing-instruction to 143 and text to 178.
        keywords.put("attribute", 10);
        keywords.put("attribute", 11);
        keywords.put("attribute", 13);
        keywords.put("base-uri", 18);
        keywords.put("by", 19);
        keywords.put("case", 23);
        keywords.put("cast", 24);
        keywords.put("castable", 25);
        keywords.put("catch", 26);
        keywords.put("child", 28);
        keywords.put("collation", 29);
        keywords.put("comment", 30);
        keywords.put("comment", 31);
        keywords.put("construction", 32);
        keywords.put("copy-namespaces", 33);
        keywords.put("declare", 40);
        keywords.put("default", 42);
        keywords.put("descendant", 45);
        keywords.put("descendant-or-self", 46);
        keywords.put("descending", 47);
        keywords.put("div", 48);
        keywords.put("do", 49);
        keywords.put("document", 50);
        keywords.put("document-node", 51);
        keywords.put("element", 56);
        keywords.put("element", 57);
        keywords.put("element", 58);
        keywords.put("else", 59);
        keywords.put("empty", 60);
        keywords.put("encoding", 61);
        keywords.put("eq", 62);
        keywords.put("every", 63);
        keywords.put("except", 64);
        keywords.put("external", 65);
        keywords.put("following", 72);
        keywords.put("following-sibling", 73);
        keywords.put("for", 74);
        keywords.put("function", 75);
        keywords.put("ge", 78);
        keywords.put("greatest", 79);
        keywords.put("gt", 80);
        keywords.put("idiv", 84);
        keywords.put("if", 85);
        keywords.put("import", 86);
        keywords.put("in", 87);
        keywords.put("inherit", 88);
        keywords.put("instance", 89);
        keywords.put("intersect", 94);
        keywords.put("into", 95);
        keywords.put("is", 96);
        keywords.put("item", 97);
        keywords.put("iterate", 98);
        keywords.put("lax", 100);
        keywords.put("le", 101);
        keywords.put("least", 102);
        keywords.put("let", 104);
        keywords.put("lt", 105);
        keywords.put("mod", 114);
        keywords.put("module", 115);
        keywords.put("namespace", 118);
        keywords.put("ne", 120);
        keywords.put("node", 121);
        keywords.put("no-inherit", 122);
        keywords.put("no-preserve", 123);
        keywords.put("of", 125);
        keywords.put("option", 129);
        keywords.put("or", 130);
        keywords.put("order", 131);
        keywords.put("ordered", 132);
        keywords.put("ordering", 133);
        keywords.put("over", 134);
        keywords.put("parent", 135);
        keywords.put("preceding", 138);
        keywords.put("preceding-sibling", 139);
        keywords.put("preserve", 140);
        // procedure comes before processing-instruction here although its number is higher.
        // Insertion order has no effect on a HashMap, so lookups are unchanged.
        keywords.put("procedure", 144);
        keywords.put("processing-instruction", 141);
        keywords.put("processing-instruction", 143);
        keywords.put("return", 148);
        keywords.put("satisfies", 160);
        keywords.put("schema", 161);
        keywords.put("schema-attribute", 162);
        keywords.put("schema-element", 163);
        keywords.put("self", 164);
        keywords.put("set", 166);
        keywords.put("some", 168);
        keywords.put("stable", 169);
        keywords.put("strict", 171);
        keywords.put("strip", 172);
        keywords.put("text", 177);
        keywords.put("text", 178);
        keywords.put("then", 179);
        keywords.put("to", 180);
        keywords.put("treat", 181);
        keywords.put("try", 182);
        keywords.put("type", 183);
        keywords.put("typeswitch", 184);
        keywords.put("union", 185);
        keywords.put("unordered", 186);
        keywords.put("validate", 192);
        keywords.put("value", 193);
        keywords.put("variable", 194);
        keywords.put("version", 195);
        keywords.put("where", 196);
        keywords.put("while", 197);
        keywords.put("xquery", 202);
  }

  /**
   * Returns an unmodifiable view over the shared table, so any write through it throws
   * UnsupportedOperationException. Each call creates a new wrapper, but every wrapper reads the
   * same underlying entries.
   */
  public static Map<String, Integer> keywords() {
    return Collections.unmodifiableMap(keywords);
  }
}
