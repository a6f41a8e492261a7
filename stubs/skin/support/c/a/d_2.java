// Stand-in for SkinCompatResources as written under its short name skin.support.c.a.d_2 (d_2.b = getColor).
package skin.support.c.a;

import skin.support.content.res.SkinCompatResources;

public class d_2 extends SkinCompatResources {
}
