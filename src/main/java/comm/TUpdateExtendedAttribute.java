package comm;

/* TUpdateExtendedAttribute                                           */
/* server -> client:                                                  */
/*   count    int      rows * columns of the attached screen          */
/*   data     count ints, row after row: the high 32 bits of each     */
/*            cell's attribute (colours, element type); -1 = unchanged*/
public class TUpdateExtendedAttribute extends TUpdateAttribute
{
}
