/*
 * Static helpers over a parsed XQuery AST. One decides whether an expression's text is short
 * enough to stay on one line. The other collects the AST tokens whose type code is 30.
 */
package oracle.xquery.mapper.jdev.ui.source.format;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.compiler.parser.XQueryToken;

public class AstNodeFormatUtil
{
   /**
    * Length limit in characters: an expression of 69 characters passes, while one of 70 or more
    * does not.
    */
   public static final int MAX_RANGE_SCAN_AFTER_BRACKET = 70;

   /**
    * Check if expression fits the line.
    */
   public static boolean shouldInlineExpression(XQueryAST ast)
   {
      return ((ast.getXQuery().length() < MAX_RANGE_SCAN_AFTER_BRACKET));
   }

   public static List<XQueryToken> scanForComments(XQueryAST ast)
   {
      List<XQueryToken> tokens = ast.getTokens();
      List<XQueryToken> comments = new ArrayList<XQueryToken>();
      for (XQueryToken token : tokens)
      {
         // 30 is the comment token type
         if (token.getType() == 30)
         {
            comments.add(token);
         }
      }
      // A new list is returned on each call, and it is empty when no token has type 30.
      return comments;
   }
}
