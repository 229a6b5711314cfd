xquery version "2004-draft";

(: a module in the older dialect, opened in the source editor :)
declare function local:total($prices as xs:decimal*) as xs:decimal
{
  fn:sum($prices)
};

<total>{ local:total((2.50, 4.00, 1.25)) }</total>
