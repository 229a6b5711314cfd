xquery version "1.0";

import schema namespace ns = "http://example.com/order" at "order.xsd";
import module namespace prices = "http://example.com/prices" at "prices.xqy";

declare variable $order as element(ns:order) external;

declare function local:invoice($in as element(ns:order)) as element(ns:invoice)
{
  <ns:invoice order="{fn:data($in/@id)}">
    <ns:customer>{fn:data($in/ns:customer)}</ns:customer>
    <ns:total>{fn:sum(for $item in $in/ns:item return prices:line-total($item/ns:price, $item/ns:quantity))}</ns:total>
  </ns:invoice>
};

local:invoice($order)
