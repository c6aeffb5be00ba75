/*
 * Attaches .NET assembly-level metadata through IKVM's cli.System attribute bindings, using an
 * empty interface purely as the carrier for the annotations.
 */
import cli.System.Reflection.AssemblyCompanyAttribute;
import cli.System.Reflection.AssemblyCopyrightAttribute;
import cli.System.Reflection.AssemblyProductAttribute;
import cli.System.Reflection.AssemblyTitleAttribute;
import cli.System.Runtime.CompilerServices.InternalsVisibleToAttribute;
import cli.System.Security.AllowPartiallyTrustedCallersAttribute;

@AssemblyCopyrightAttribute.Annotation("Copyright Â© 1999-2021 Example Vendor Ltd")
@AssemblyTitleAttribute.Annotation("Sample Reports - inetloggeradapter")
@AssemblyProductAttribute.Annotation("Sample Reports .NET")
@AssemblyCompanyAttribute.Annotation("Example Vendor Ltd")
@InternalsVisibleToAttribute.Annotation("IKVM.Runtime, PublicKey=0024000004800000940000000602000000240000525341310004000001000100676aeedd7e7c20023c4d50c9d13d296127edf6b753e334611b7d3f3826ecdd9cb37c8e245bd1dfcbc129316a551c4767305fa602a06368325a977e88f3dc80ccdd2bceaed8fb75584d80e5bf981704764838ec96d96c1222fc2e29a0e6ed4c66ef4b7a76a21ae95a8ba6c9c3dd12cda563c035c4b81bc96dc75b59d142680ec9")
@AllowPartiallyTrustedCallersAttribute.Annotation
interface assembly
{
}
