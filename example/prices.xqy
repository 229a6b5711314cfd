module namespace prices = "http://example.com/prices";

declare function prices:line-total($price as xs:decimal, $quantity as xs:int) as xs:decimal
{
  $price * $quantity
};
