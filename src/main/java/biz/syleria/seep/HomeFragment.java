/*
 * Declares an empty class with no fields, methods or declared superclass.
 */
package biz.syleria.seep;

public class HomeFragment
{

}
