/*
 * Runs one long, fixed sequence of bitwise Boolean steps (XOR, AND, OR and AND-NOT) over the
 * fields of a zzca object, reading and overwriting them in place. The object is handed to the
 * constructor and kept in the state field, and transform then works on it with no branches, loops,
 * shifts or arithmetic. As a result, each bit position of every field is computed only from the
 * same bit position of other fields. Many fields act as scratch values that are overwritten and
 * read again further down, so the order of the statements carries the meaning. Because results are
 * folded back into fields such as A, k, N or g, each call starts from what the previous call left
 * behind.
 */
package unnamed;

import com.google.android.gms.internal.zzca;

/**
 * Implements BlockOperation by changing the zzca object it was built with and holds no other
 * state, so two instances built on the same zzca object change the same fields.
 */
public final class BitsliceTransform implements BlockOperation
{
	/**
	 * Shared object whose fields are both the inputs and the outputs of transform; the constructor
	 * stores the reference it is given, so every caller holding that same reference sees each
	 * change.
	 */
	private zzca state;

	/**
	 * Stores the reference as given with no null check, so a null state only surfaces as a
	 * NullPointerException on the first field access inside transform.
	 */
	private BitsliceTransform(zzca state)
	{
		this.state = state;
	}

	/**
	 * Public entry point; it delegates to the private constructor, which keeps only the zzca
	 * reference.
	 */
	public BitsliceTransform(zzca state, CipherParams params)
	{
		this(state);
	}

	/**
	 * Each statement below writes exactly one field, and later statements depend on the value that
	 * field held at that moment, so no statement can be moved or merged without tracing every read
	 * that follows it.
	 */
	@Override
	public final void transform(byte[] in, byte[] out)
	{
		// The two statements together set ce to old ce ^ bq ^ z; XOR is order-independent, so this
		// is one three-way XOR, and with bits ce=1, bq=1, z=0 the result is 0.
		this.state.ce = (this.state.bq ^ this.state.ce);
		this.state.ce = (this.state.ce ^ this.state.z);

		// bS must read ce here, because a few steps later ce is overwritten with bU ^ N and this
		// combination is gone.
		this.state.bS = (this.state.ce ^ this.state.bS);

		// br is narrowed to br & z and then XORed with bU, which still holds its value from before
		// this call, since bU is only replaced on the next statement.
		this.state.br = (this.state.z & this.state.br);
		this.state.br = (this.state.bU ^ this.state.br);
		// From here bU holds b ^ ad and serves as a temporary for the ce, bq and bF values that
		// follow.
		this.state.bU = (this.state.b ^ this.state.ad);

		this.state.ce = (this.state.bU ^ this.state.N);

		// These two steps give bq = N & ~bU, because (N | bU) ^ bU clears every bit where bU is
		// set and keeps N elsewhere: N=1, bU=0 gives 1, and N=1, bU=1 gives 0.
		this.state.bq = (this.state.N | this.state.bU);
		this.state.bq = (this.state.bU ^ this.state.bq);

		this.state.av = (this.state.bq ^ this.state.av);

		// bq is rebuilt from scratch here; its previous value has already been folded into av, so
		// overwriting it loses nothing.
		this.state.bq = (this.state.N | this.state.bU);

		this.state.bq = (this.state.bq & ~this.state.al);
		this.state.bq = (this.state.bZ ^ this.state.bq);

		this.state.bP = (this.state.bq ^ this.state.bP);

		// bq restarts as b & ~N, then OR and XOR steps layer in ad, al, bI, V and av in turn, each
		// using the result of the step before.
		this.state.bq = (this.state.b & ~this.state.N);
		this.state.bq = (this.state.ad ^ this.state.bq);

		this.state.bq = (this.state.al | this.state.bq);
		this.state.bq = (this.state.bI ^ this.state.bq);

		this.state.bq = (this.state.V | this.state.bq);
		this.state.bq = (this.state.av ^ this.state.bq);

		// av was consumed into bq just above, so it is free for reuse: it takes b ^ r, is masked
		// by z, then mixed with bR, al and br.
		this.state.av = (this.state.b ^ this.state.r);

		this.state.av = (this.state.av & this.state.z);

		this.state.av = (this.state.bR ^ this.state.av);
		// al is the left operand here, so av becomes 1 only where al is 1 and the prior av bit is
		// 0.
		this.state.av = (this.state.al & ~this.state.av);

		this.state.av = (this.state.br ^ this.state.av);

		// aV and then A absorb av; A keeps its old bits XORed in, so its result depends on what A
		// held before the call.
		this.state.aV = (this.state.av ^ this.state.aV);
		this.state.A = (this.state.aV ^ this.state.A);

		// aV becomes A & ~Q and av becomes Q | A; neither is written again until after e is
		// updated, where both are read.
		this.state.aV = (this.state.A & ~this.state.Q);

		this.state.av = (this.state.Q | this.state.A);

		// bR = ad & b is the seed for bI, bF and aN below, and is later reused as ad & ~bR.
		this.state.bR = (this.state.ad & this.state.b);
		this.state.bI = (this.state.bR & this.state.al);
		this.state.bI = (this.state.bL ^ this.state.bI);

		this.state.bI = (this.state.bI & ~this.state.V);

		this.state.bF = (this.state.bR ^ this.state.bF);
		this.state.as = (this.state.bF ^ this.state.as);
		this.state.as = (this.state.V | this.state.as);

		// bF is reset to bR & ~N; its previous value has just been folded into as.
		this.state.bF = (this.state.bR & ~this.state.N);

		this.state.bF = (this.state.bU ^ this.state.bF);
		this.state.bF = (this.state.al | this.state.bF);
		this.state.bF = (this.state.ce ^ this.state.bF);

		// aH gathers bF, is ORed with F and XORed with au, and then ag absorbs it; ag has to be
		// final before aH and au are recomputed as masks against ag on the next statements.
		this.state.aH = (this.state.bF ^ this.state.aH);
		this.state.aH = (this.state.aH | this.state.F);
		this.state.aH = (this.state.au ^ this.state.aH);

		this.state.ag = (this.state.aH ^ this.state.ag);

		this.state.aH = (this.state.Q & ~this.state.ag);

		this.state.au = (this.state.A & ~this.state.ag);

		this.state.bF = (this.state.N | this.state.bR);
		this.state.bF = (this.state.aN ^ this.state.bF);

		// These two steps reduce to bR & N: where N is 1 the first step gives 0 and the XOR
		// returns bR, and where N is 0 the two terms cancel; bR=1, N=1 gives 1, and bR=1, N=0
		// gives 0.
		this.state.aN = (this.state.bR & ~this.state.N);

		this.state.aN = (this.state.bR ^ this.state.aN);

		this.state.bU = (this.state.aN & ~this.state.al);

		this.state.bU = (this.state.aL ^ this.state.bU);
		this.state.bI = (this.state.bU ^ this.state.bI);
		this.state.bI = (this.state.bI | this.state.F);
		this.state.bI = (this.state.bq ^ this.state.bI);

		// ai absorbs the bI chain and then drives the following block, where ai is combined with
		// g, M and o to build bq, bU, bZ, bL, bC, aT, be, bg, aO and bG.
		this.state.ai = (this.state.bI ^ this.state.ai);

		// bI keeps g where ai is 1 and bq keeps g where ai is 0; both are refined further before
		// being used.
		this.state.bI = (this.state.g & this.state.ai);
		this.state.bq = (this.state.g & ~this.state.ai);

		this.state.bq = (this.state.bq & this.state.o);
		this.state.bq = (this.state.ai ^ this.state.bq);
		this.state.bh = (this.state.ai ^ this.state.bh);

		this.state.bU = (this.state.ai & ~this.state.M);

		// aL and the new bU both equal g & (ai & ~M); aL keeps that value, while bU goes on to be
		// XORed with ai and masked by o.
		this.state.aL = (this.state.g & this.state.bU);
		this.state.bU = (this.state.g & this.state.bU);
		this.state.bU = (this.state.ai ^ this.state.bU);
		this.state.cf = (this.state.bU ^ this.state.cf);

		this.state.bU = (this.state.bU & ~this.state.o);

		this.state.bU = (this.state.ai ^ this.state.bU);

		this.state.bL = (this.state.M & ~this.state.ai);

		// These two steps give bZ = bL & ~g, because (g & bL) ^ bL clears the bits where g is set:
		// bL=1, g=1 gives 0, and bL=1, g=0 gives 1.
		this.state.bZ = (this.state.g & this.state.bL);
		this.state.bZ = (this.state.bL ^ this.state.bZ);

		this.state.bZ = (this.state.bZ & ~this.state.o);

		// bL is overwritten with g & bL here, so its earlier value survives only inside bZ.
		this.state.bL = (this.state.g & this.state.bL);
		this.state.bL = (this.state.o & ~this.state.bL);

		this.state.bL = (this.state.bh ^ this.state.bL);

		// bh = M | ai is temporary; it is replaced by M & ai a few steps later, after bc, bI and
		// bC have read it.
		this.state.bh = (this.state.M | this.state.ai);

		this.state.bc = (this.state.g & ~this.state.bh);

		this.state.bI = (this.state.bh ^ this.state.bI);
		this.state.bI = (this.state.o & ~this.state.bI);

		// With bh = M | ai, bh & ~ai reduces to M & ~ai; g & ~bC then clears g wherever that bit
		// is set.
		this.state.bC = (this.state.bh & ~this.state.ai);
		this.state.bC = (this.state.g & ~this.state.bC);

		this.state.bC = (this.state.bh ^ this.state.bC);
		// From here bh holds M & ai; be, aO and bG read this version, and it is later masked by ~E
		// and by the new w.
		this.state.bh = (this.state.M & this.state.ai);

		this.state.aT = (this.state.bh ^ this.state.g);
		this.state.aT = (this.state.o | this.state.aT);

		this.state.be = (this.state.ai & ~this.state.bh);
		this.state.bg = (this.state.g & ~this.state.be);

		this.state.ao = (this.state.bg & this.state.o);
		this.state.bg = (this.state.o | this.state.bg);
		this.state.bg = (this.state.cd ^ this.state.bg);

		this.state.be = (this.state.g & ~this.state.be);
		this.state.be = (this.state.bh ^ this.state.be);

		this.state.aT = (this.state.be ^ this.state.aT);

		this.state.aO = (this.state.bh ^ this.state.aO);
		this.state.aO = (this.state.o & this.state.aO);
		this.state.aO = (this.state.cd ^ this.state.aO);

		// cd's earlier value has already been read by bg and aO, so cd is reused for M ^ ai and
		// later XORed with g.
		this.state.cd = (this.state.M ^ this.state.ai);

		this.state.bG = (this.state.g & ~this.state.cd);

		this.state.bG = (this.state.bh ^ this.state.bG);

		this.state.bI = (this.state.bG ^ this.state.bI);

		this.state.cd = (this.state.cd ^ this.state.g);

		this.state.ao = (this.state.cd ^ this.state.ao);

		// cb builds a value that only k receives; cb is reused further down for the i & G product.
		this.state.cb = (this.state.aN ^ this.state.cb);

		this.state.cb = (this.state.V | this.state.cb);
		this.state.cb = (this.state.bf ^ this.state.cb);
		this.state.cb = (this.state.cb & ~this.state.F);

		this.state.cb = (this.state.bP ^ this.state.cb);

		// k absorbs cb by XOR and, like A, ag and ai above, keeps its old bits mixed into the
		// result.
		this.state.k = (this.state.cb ^ this.state.k);

		// bR still holds ad & b from earlier, so ad & ~bR reduces to ad & ~b before N and bY are
		// mixed in.
		this.state.bR = (this.state.ad & ~this.state.bR);

		this.state.bR = (this.state.N | this.state.bR);
		this.state.bR = (this.state.bY ^ this.state.bR);

		this.state.bY = (this.state.al & ~this.state.bR);

		this.state.bY = (this.state.ce ^ this.state.bY);

		this.state.am = (this.state.bY ^ this.state.am);

		this.state.bR = (this.state.bR & ~this.state.al);

		this.state.bR = (this.state.bF ^ this.state.bR);
		this.state.as = (this.state.bR ^ this.state.as);
		this.state.as = (this.state.as & ~this.state.F);
		this.state.as = (this.state.am ^ this.state.as);
		this.state.i = (this.state.as ^ this.state.i);
		// Once i is final it is paired with G several ways: as and bP hold i & ~G, while am, bY
		// and cb hold i & G.
		this.state.as = (this.state.i & ~this.state.G);

		this.state.am = (this.state.i & this.state.G);
		// bR and bF start out equal (am & ~y) but then diverge: bF later absorbs ay and at, while
		// bR absorbs bP and cb.
		this.state.bR = (this.state.am & ~this.state.y);
		this.state.bF = (this.state.am & ~this.state.y);
		this.state.bY = (this.state.i & this.state.G);

		// (i & ~G) ^ G reduces to i | G: i=1, G=0 gives 1 from the first term, i=0, G=1 gives 1
		// from G, and both zero gives 0.
		this.state.ce = (this.state.i & ~this.state.G);
		this.state.ce = (this.state.G ^ this.state.ce);
		this.state.cb = (this.state.i & this.state.G);
		this.state.bP = (this.state.i & ~this.state.G);

		// bf = j & ~b feeds the bw chain now and is reused later, where ap absorbs it.
		this.state.bf = (this.state.j & ~this.state.b);

		this.state.bw = (this.state.bf ^ this.state.bw);

		this.state.bw = (this.state.bw & ~this.state.al);

		this.state.bw = (this.state.br ^ this.state.bw);
		this.state.bV = (this.state.bw ^ this.state.bV);
		// E is updated here and then acts as a selector for the long run that follows, in which a,
		// ac and E are combined into many masks.
		this.state.E = (this.state.bV ^ this.state.E);

		this.state.aL = (this.state.E | this.state.aL);
		this.state.aL = (this.state.bq ^ this.state.aL);

		this.state.bC = (this.state.E | this.state.bC);
		this.state.bC = (this.state.be ^ this.state.bC);

		this.state.bZ = (this.state.E | this.state.bZ);
		this.state.bZ = (this.state.aT ^ this.state.bZ);

		this.state.bN = (this.state.E ^ this.state.bN);

		this.state.aT = (this.state.a | this.state.E);

		// With aT = a | E, be = aT & ~E reduces to a & ~E; bq then takes ac & ~be and XORs a.
		this.state.be = (this.state.aT & ~this.state.E);

		this.state.bq = (this.state.ac & ~this.state.be);
		this.state.bq = (this.state.a ^ this.state.bq);

		this.state.bV = (this.state.ac & ~this.state.aT);
		this.state.bV = (this.state.aT ^ this.state.bV);

		this.state.bw = (this.state.ac & ~this.state.aT);

		// br = a & E; aN, cd and bG each start from ac & br.
		this.state.br = (this.state.a & this.state.E);

		this.state.aN = (this.state.ac & this.state.br);
		this.state.aN = (this.state.a ^ this.state.aN);

		this.state.cd = (this.state.ac & this.state.br);

		this.state.bG = (this.state.ac & this.state.br);
		this.state.bG = (this.state.E ^ this.state.bG);

		// aD = a & ~E is read by bw, bp, az, aJ, aS and ch before being narrowed in place to ac &
		// aD; moving that narrowing earlier would change all of them.
		this.state.aD = (this.state.a & ~this.state.E);

		this.state.bw = (this.state.aD ^ this.state.bw);

		this.state.bp = (this.state.ac & this.state.aD);
		this.state.az = (this.state.aD ^ this.state.ac);
		this.state.aJ = (this.state.ac & this.state.aD);
		this.state.aJ = (this.state.E ^ this.state.aJ);

		this.state.aS = (this.state.ac & this.state.aD);

		this.state.ch = (this.state.ac & this.state.aD);
		this.state.ch = (this.state.br ^ this.state.ch);

		this.state.aD = (this.state.ac & this.state.aD);
		// bh (M & ai) is masked by ~E and XORed with bc before bc is reused for ac & E.
		this.state.bh = (this.state.bh & ~this.state.E);
		this.state.bh = (this.state.bc ^ this.state.bh);
		this.state.bc = (this.state.ac & this.state.E);

		this.state.bc = (this.state.br ^ this.state.bc);
		// ci = E & ~a feeds bp first, and only then is narrowed to ac & ci.
		this.state.ci = (this.state.E & ~this.state.a);

		this.state.bp = (this.state.ci ^ this.state.bp);

		this.state.ci = (this.state.ac & this.state.ci);
		this.state.bI = (this.state.E | this.state.bI);
		this.state.bI = (this.state.bL ^ this.state.bI);

		this.state.bL = (this.state.ac & this.state.E);

		this.state.bL = (this.state.a ^ this.state.bL);

		this.state.cf = (this.state.cf & ~this.state.E);

		this.state.cf = (this.state.aO ^ this.state.cf);
		this.state.bg = (this.state.bg & ~this.state.E);

		this.state.bg = (this.state.ao ^ this.state.bg);

		// ao = a ^ E is read by aO, ci and aS before ao itself is narrowed to ac & ~ao and XORed
		// with a.
		this.state.ao = (this.state.a ^ this.state.E);

		this.state.aO = (this.state.ac & ~this.state.ao);
		this.state.ci = (this.state.ao ^ this.state.ci);
		this.state.aS = (this.state.ao ^ this.state.aS);
		this.state.ao = (this.state.ac & ~this.state.ao);

		this.state.ao = (this.state.a ^ this.state.ao);

		this.state.bU = (this.state.bU & ~this.state.E);

		this.state.bU = (this.state.aF ^ this.state.bU);

		// ap, bs, aR and O form a chain ending in O; after it, aR and n both become y & ~O, and bs
		// and ap both become O | y, with each pair diverging later.
		this.state.ap = (this.state.bf ^ this.state.ap);

		this.state.bs = (this.state.ap ^ this.state.bs);
		this.state.aR = (this.state.bs ^ this.state.aR);
		this.state.aR = (this.state.H & ~this.state.aR);
		this.state.aR = (this.state.n ^ this.state.aR);

		this.state.O = (this.state.aR ^ this.state.O);

		this.state.aR = (this.state.y & ~this.state.O);

		this.state.n = (this.state.y & ~this.state.O);

		this.state.bs = (this.state.O | this.state.y);

		this.state.ap = (this.state.O | this.state.y);

		// (r | b) ^ b reduces to r & ~b, which is then masked by z and mixed with ca.
		this.state.bf = (this.state.r | this.state.b);

		this.state.bf = (this.state.b ^ this.state.bf);
		this.state.bf = (this.state.bf & this.state.z);

		this.state.bf = (this.state.ca ^ this.state.bf);

		this.state.aM = (this.state.bf ^ this.state.aM);
		this.state.aM = (this.state.H & ~this.state.aM);
		this.state.aM = (this.state.bS ^ this.state.aM);

		this.state.m = (this.state.aM ^ this.state.m);
		// The ba, aC, L chain ends in L, which then acts as the shared mask for a run of fields of
		// the form L & X or L & ~X, each XORed with a partner field.
		this.state.ba = (this.state.ba & ~this.state.c);

		this.state.ba = (this.state.bJ ^ this.state.ba);
		this.state.aC = (this.state.ba ^ this.state.aC);
		this.state.aC = (this.state.ae | this.state.aC);
		this.state.aC = (this.state.bu ^ this.state.aC);

		this.state.L = (this.state.aC ^ this.state.L);
		this.state.aq = (this.state.L & this.state.aq);
		this.state.aq = (this.state.s ^ this.state.aq);

		// aq, aw and bv are combined with aj (OR or AND-NOT) right after their L step, while s, ax
		// and bo use bA instead.
		this.state.aq = (this.state.aq | this.state.aj);

		this.state.s = (this.state.L & this.state.ax);
		this.state.s = (this.state.an ^ this.state.s);
		this.state.s = (this.state.bA | this.state.s);

		this.state.bK = (this.state.L & this.state.bK);
		this.state.bK = (this.state.aQ ^ this.state.bK);

		this.state.aA = (this.state.L & ~this.state.aA);

		this.state.aA = (this.state.by ^ this.state.aA);

		this.state.aw = (this.state.L & this.state.aw);
		this.state.aw = (this.state.ay ^ this.state.aw);
		this.state.aw = (this.state.aw | this.state.aj);

		this.state.ay = (this.state.L & ~this.state.bo);

		this.state.ay = (this.state.aB ^ this.state.ay);
		this.state.s = (this.state.ay ^ this.state.s);

		this.state.ax = (this.state.L & this.state.ax);
		this.state.ax = (this.state.bO ^ this.state.ax);
		this.state.ax = (this.state.bA | this.state.ax);

		this.state.bv = (this.state.L & this.state.bv);
		this.state.bv = (this.state.at ^ this.state.bv);

		this.state.bv = (this.state.bv & ~this.state.aj);

		this.state.aG = (this.state.L & ~this.state.aG);

		this.state.aG = (this.state.ar ^ this.state.aG);

		this.state.aq = (this.state.aG ^ this.state.aq);

		// q is final here; the next block crosses q with G, i and y the same way i and G were
		// crossed earlier.
		this.state.q = (this.state.aq ^ this.state.q);
		this.state.aq = (this.state.G & this.state.q);
		this.state.cb = (this.state.aq ^ this.state.cb);
		this.state.cb = (this.state.y | this.state.cb);

		// With aq = G & q, G & ~aq reduces to G & ~q; i & ~aG then XOR aq finishes aG.
		this.state.aG = (this.state.G & ~this.state.aq);
		this.state.aG = (this.state.i & ~this.state.aG);

		this.state.aG = (this.state.aq ^ this.state.aG);
		this.state.ar = (this.state.i & this.state.aq);
		this.state.at = (this.state.i & this.state.q);
		this.state.bO = (this.state.at & ~this.state.y);

		this.state.bO = (this.state.ce ^ this.state.bO);
		this.state.at = (this.state.y | this.state.at);
		this.state.ay = (this.state.G & ~this.state.q);

		this.state.ay = (this.state.ay ^ this.state.i);
		this.state.bF = (this.state.ay ^ this.state.bF);
		this.state.bF = (this.state.bF & ~this.state.a);

		// aB = q & ~G is read by by, bY and bO before being widened in place to aB | y.
		this.state.aB = (this.state.q & ~this.state.G);

		this.state.by = (this.state.i & this.state.aB);
		this.state.by = (this.state.aq ^ this.state.by);
		this.state.by = (this.state.y | this.state.by);
		this.state.by = (this.state.aG ^ this.state.by);

		this.state.bY = (this.state.aB ^ this.state.bY);

		this.state.aG = (this.state.bY & ~this.state.y);
		this.state.aG = (this.state.as ^ this.state.aG);

		this.state.aG = (this.state.aG & ~this.state.a);

		this.state.aG = (this.state.bO ^ this.state.aG);

		this.state.bY = (this.state.y & ~this.state.bY);

		this.state.bY = (this.state.as ^ this.state.bY);
		this.state.bY = (this.state.a | this.state.bY);

		this.state.bO = (this.state.aB & ~this.state.a);

		this.state.aB = (this.state.aB | this.state.y);

		this.state.aq = (this.state.q | this.state.G);
		this.state.aQ = (this.state.aq ^ this.state.i);

		this.state.cb = (this.state.aQ ^ this.state.cb);

		// aq now holds q | G, so aq & ~G reduces to q & ~G.
		this.state.aQ = (this.state.aq & ~this.state.G);

		this.state.bP = (this.state.aQ ^ this.state.bP);
		this.state.an = (this.state.bP | this.state.y);
		this.state.an = (this.state.am ^ this.state.an);
		this.state.an = (this.state.an & ~this.state.a);
		this.state.bP = (this.state.bP | this.state.y);

		this.state.bP = (this.state.ay ^ this.state.bP);
		this.state.bY = (this.state.bP ^ this.state.bY);

		// With aq = q | G, (i & ~aq) ^ aq gives i | q | G: where aq is 1 the XOR sets the bit, and
		// where it is 0 the first term supplies i.
		this.state.bP = (this.state.i & ~this.state.aq);

		this.state.bP = (this.state.aq ^ this.state.bP);

		this.state.bP = (this.state.y & ~this.state.bP);

		this.state.bP = (this.state.ce ^ this.state.bP);

		this.state.bO = (this.state.bP ^ this.state.bO);
		// bP is reused as q ^ G; ce, at, bR and ar each XOR it into their own value.
		this.state.bP = (this.state.q ^ this.state.G);

		this.state.ce = (this.state.i & this.state.bP);
		this.state.ce = (this.state.aQ ^ this.state.ce);

		this.state.aB = (this.state.ce ^ this.state.aB);

		this.state.aB = (this.state.aB & ~this.state.a);
		this.state.aB = (this.state.by ^ this.state.aB);

		this.state.at = (this.state.bP ^ this.state.at);
		this.state.bF = (this.state.at ^ this.state.bF);
		this.state.bR = (this.state.bP ^ this.state.bR);
		this.state.bR = (this.state.a | this.state.bR);
		this.state.bR = (this.state.cb ^ this.state.bR);
		this.state.ar = (this.state.bP ^ this.state.ar);
		this.state.ar = (this.state.y & this.state.ar);
		this.state.ar = (this.state.as ^ this.state.ar);
		this.state.an = (this.state.ar ^ this.state.an);
		// L masks another group of fields (bl, bo, bd); bd feeds w, which then selects for bh, aL,
		// bC and cf.
		this.state.bl = (this.state.L & this.state.bl);
		this.state.bl = (this.state.bB ^ this.state.bl);
		this.state.ax = (this.state.bl ^ this.state.ax);
		this.state.bo = (this.state.L & ~this.state.bo);

		this.state.bo = (this.state.bD ^ this.state.bo);
		this.state.bo = (this.state.bo | this.state.bA);

		this.state.bd = (this.state.L & ~this.state.bd);

		this.state.bd = (this.state.bk ^ this.state.bd);
		this.state.bd = (this.state.bd & ~this.state.aj);
		this.state.bd = (this.state.aA ^ this.state.bd);
		this.state.w = (this.state.bd ^ this.state.w);
		this.state.bh = (this.state.w & ~this.state.bh);
		this.state.bh = (this.state.bg ^ this.state.bh);

		// D, H, Z and ad each absorb one of the four w-selected values; H and ad are read again in
		// their new form further down.
		this.state.D = (this.state.bh ^ this.state.D);
		this.state.aL = (this.state.aL & this.state.w);
		this.state.aL = (this.state.bU ^ this.state.aL);

		this.state.H = (this.state.aL ^ this.state.H);
		this.state.bC = (this.state.w & ~this.state.bC);
		this.state.bC = (this.state.bI ^ this.state.bC);

		this.state.Z = (this.state.bC ^ this.state.Z);
		this.state.cf = (this.state.w & ~this.state.cf);
		this.state.cf = (this.state.bZ ^ this.state.cf);
		this.state.ad = (this.state.cf ^ this.state.ad);
		this.state.bn = (this.state.L & ~this.state.bn);
		this.state.bn = (this.state.bM ^ this.state.bn);
		this.state.bo = (this.state.bn ^ this.state.bo);
		this.state.bn = (this.state.ah & this.state.bo);
		this.state.bn = (this.state.ax ^ this.state.bn);

		// ak absorbs ah & bo ^ ax and becomes the selector for the next long block, where many
		// steps mask with ~ak or OR with ak.
		this.state.ak = (this.state.bn ^ this.state.ak);
		this.state.bn = (this.state.ch & ~this.state.ak);
		this.state.bn = (this.state.ao ^ this.state.bn);
		this.state.bn = (this.state.M & ~this.state.bn);
		this.state.ao = (this.state.bq & ~this.state.ak);
		this.state.ao = (this.state.bG ^ this.state.ao);

		this.state.aT = (this.state.aT & ~this.state.ak);
		this.state.aT = (this.state.aN ^ this.state.aT);

		this.state.aT = (this.state.M & ~this.state.aT);

		this.state.aJ = (this.state.aJ & ~this.state.ak);
		this.state.aJ = (this.state.bq ^ this.state.aJ);
		this.state.aN = (this.state.ak & ~this.state.bp);
		this.state.aN = (this.state.br ^ this.state.aN);

		this.state.bV = (this.state.bV & ~this.state.ak);
		this.state.bV = (this.state.E ^ this.state.bV);
		this.state.aT = (this.state.bV ^ this.state.aT);
		this.state.aT = (this.state.U | this.state.aT);

		this.state.bV = (this.state.bq & ~this.state.ak);

		this.state.bV = (this.state.ch ^ this.state.bV);
		this.state.bV = (this.state.M & this.state.bV);

		this.state.bL = (this.state.ak | this.state.bL);
		this.state.bL = (this.state.az ^ this.state.bL);

		this.state.bV = (this.state.bL ^ this.state.bV);
		this.state.aT = (this.state.bV ^ this.state.aT);

		this.state.l = (this.state.aT ^ this.state.l);
		this.state.an = (this.state.an & ~this.state.ak);

		this.state.an = (this.state.bY ^ this.state.an);

		// F is final; an, aT, bV, bL, az, bG and bM are built from F and ad: aT = (F | ad) & ~ad
		// reduces to F & ~ad, and bL = ad & ~(ad & F) reduces to ad & ~F.
		this.state.F = (this.state.an ^ this.state.F);
		this.state.an = (this.state.F | this.state.ad);
		this.state.aT = (this.state.an & ~this.state.ad);

		this.state.bV = (this.state.ad & this.state.F);
		this.state.bL = (this.state.ad & ~this.state.bV);

		this.state.az = (this.state.F & ~this.state.ad);
		this.state.bG = (this.state.F ^ this.state.ad);
		this.state.bM = (this.state.ad & ~this.state.F);
		this.state.aS = (this.state.aS & ~this.state.ak);
		this.state.aS = (this.state.be ^ this.state.aS);

		this.state.be = (this.state.ak | this.state.ci);

		this.state.be = (this.state.bw ^ this.state.be);
		this.state.be = (this.state.M & ~this.state.be);

		this.state.be = (this.state.aJ ^ this.state.be);
		this.state.aG = (this.state.ak | this.state.aG);
		this.state.aG = (this.state.bF ^ this.state.aG);
		this.state.aG = (this.state.aG ^ this.state.bA);

		this.state.bF = (this.state.ak & ~this.state.a);

		this.state.bF = (this.state.ch ^ this.state.bF);
		this.state.bF = (this.state.M & this.state.bF);
		this.state.bF = (this.state.aN ^ this.state.bF);
		this.state.bF = (this.state.U | this.state.bF);
		this.state.bF = (this.state.be ^ this.state.bF);

		// j absorbs bF; since bf is derived from j near the start, the next call sees a different
		// bf.
		this.state.j = (this.state.bF ^ this.state.j);
		this.state.cd = (this.state.cd & ~this.state.ak);
		this.state.cd = (this.state.aD ^ this.state.cd);

		this.state.cd = (this.state.M & ~this.state.cd);

		this.state.cd = (this.state.ao ^ this.state.cd);

		this.state.bc = (this.state.ak | this.state.bc);

		this.state.bc = (this.state.bp ^ this.state.bc);

		this.state.bn = (this.state.bc ^ this.state.bn);

		this.state.aB = (this.state.ak & ~this.state.aB);
		this.state.aB = (this.state.bY ^ this.state.aB);

		this.state.B = (this.state.aB ^ this.state.B);

		this.state.aB = (this.state.a & ~this.state.ak);

		this.state.aB = (this.state.bN ^ this.state.aB);
		this.state.aB = (this.state.M & ~this.state.aB);
		this.state.bO = (this.state.bO & ~this.state.ak);
		this.state.bO = (this.state.bR ^ this.state.bO);
		// P is final; bO, bR, bY, bp and ao take H & P, and bN and bc take H & ~P, where bc then
		// becomes (H & ~P) ^ P, which reduces to H | P.
		this.state.P = (this.state.bO ^ this.state.P);

		this.state.bO = (this.state.H & this.state.P);
		this.state.bR = (this.state.H & this.state.P);

		this.state.bN = (this.state.H & ~this.state.P);

		this.state.bY = (this.state.H & this.state.P);
		this.state.bc = (this.state.H & ~this.state.P);

		this.state.bc = (this.state.P ^ this.state.bc);

		this.state.bp = (this.state.H & this.state.P);

		this.state.ao = (this.state.H & this.state.P);
		this.state.bq = (this.state.ak | this.state.bq);

		this.state.bq = (this.state.aO ^ this.state.bq);

		this.state.aB = (this.state.bq ^ this.state.aB);
		this.state.aB = (this.state.aB & ~this.state.U);
		this.state.aB = (this.state.cd ^ this.state.aB);
		// aj receives the result of the aB chain, and aB is immediately reused as aj ^ F.
		this.state.aj = (this.state.aB ^ this.state.aj);

		this.state.aB = (this.state.aj ^ this.state.F);

		this.state.br = (this.state.ak | this.state.br);

		this.state.br = (this.state.ci ^ this.state.br);
		this.state.br = (this.state.M & ~this.state.br);
		this.state.br = (this.state.aS ^ this.state.br);
		this.state.br = (this.state.U | this.state.br);
		this.state.br = (this.state.bn ^ this.state.br);
		this.state.br = (this.state.br ^ this.state.ah);

		this.state.bo = (this.state.bo | this.state.ah);
		this.state.bo = (this.state.ax ^ this.state.bo);

		// aa is final; bo = aa ^ (K & ~(C | aa)) reduces to aa | (K & ~C), since where aa is 1 the
		// masked term is 0.
		this.state.aa = (this.state.bo ^ this.state.aa);

		this.state.bo = (this.state.C | this.state.aa);
		this.state.bo = (this.state.K & ~this.state.bo);
		this.state.bo = (this.state.aa ^ this.state.bo);

		this.state.ax = (this.state.aa & ~this.state.C);

		// With ax = aa & ~C, aa & ~ax reduces to aa & C.
		this.state.bn = (this.state.aa & ~this.state.ax);

		this.state.aS = (this.state.S | this.state.bn);

		this.state.ci = (this.state.K & this.state.ax);

		this.state.ci = (this.state.ax ^ this.state.ci);
		this.state.bW = (this.state.ax ^ this.state.bW);
		this.state.bW = (this.state.bW & ~this.state.S);
		this.state.bW = (this.state.bt ^ this.state.bW);
		this.state.bW = (this.state.g & this.state.bW);
		this.state.cd = (this.state.K & this.state.ax);
		this.state.bz = (this.state.ax ^ this.state.bz);
		this.state.bW = (this.state.bz ^ this.state.bW);
		this.state.bW = (this.state.bW & ~this.state.ai);
		this.state.bz = (this.state.K & ~this.state.aa);
		this.state.aY = (this.state.aa ^ this.state.aY);
		this.state.aY = (this.state.aY & ~this.state.S);
		this.state.aY = (this.state.aa ^ this.state.aY);
		this.state.aY = (this.state.g & this.state.aY);
		this.state.aY = (this.state.bo ^ this.state.aY);
		this.state.aY = (this.state.ai | this.state.aY);
		this.state.bo = (this.state.aa & ~this.state.S);
		this.state.bo = (this.state.ci ^ this.state.bo);
		this.state.bo = (this.state.g & this.state.bo);
		this.state.bo = (this.state.bi ^ this.state.bo);
		this.state.bo = (this.state.ai | this.state.bo);
		// bi = C & ~aa is read by bq, cd and aO before being narrowed to K & bi and mixed with C,
		// S and g.
		this.state.bi = (this.state.C & ~this.state.aa);
		this.state.bq = (this.state.K & ~this.state.bi);
		this.state.bq = (this.state.aa ^ this.state.bq);
		this.state.bq = (this.state.S | this.state.bq);
		this.state.bq = (this.state.cd ^ this.state.bq);
		this.state.bq = (this.state.g & this.state.bq);
		this.state.cd = (this.state.K & ~this.state.bi);
		this.state.cd = (this.state.cd & ~this.state.S);
		this.state.aO = (this.state.bi & ~this.state.S);
		this.state.bi = (this.state.K & this.state.bi);
		this.state.bi = (this.state.C ^ this.state.bi);
		this.state.bi = (this.state.bi & this.state.S);
		this.state.bi = (this.state.g & ~this.state.bi);
		this.state.aD = (this.state.C & this.state.aa);
		this.state.bF = (this.state.K & this.state.aD);
		this.state.bF = (this.state.aa ^ this.state.bF);
		this.state.bF = (this.state.bF & ~this.state.S);
		this.state.bF = (this.state.ci ^ this.state.bF);
		this.state.bF = (this.state.g & ~this.state.bF);
		this.state.aD = (this.state.aD ^ this.state.K);
		this.state.aD = (this.state.aD & this.state.S);
		this.state.aD = (this.state.bt ^ this.state.aD);
		this.state.aD = (this.state.g & this.state.aD);
		// bt = C ^ aa is reused below for ci, aS and bn.
		this.state.bt = (this.state.C ^ this.state.aa);
		this.state.ci = (this.state.K & ~this.state.bt);
		this.state.ci = (this.state.bn ^ this.state.ci);
		this.state.aS = (this.state.ci ^ this.state.aS);
		this.state.aD = (this.state.aS ^ this.state.aD);
		this.state.aS = (this.state.bt ^ this.state.K);
		this.state.ci = (this.state.aS ^ this.state.S);
		this.state.bi = (this.state.ci ^ this.state.bi);
		this.state.aY = (this.state.bi ^ this.state.aY);
		// d absorbs aY, and bc, which holds H | P, is immediately narrowed to (H | P) & ~d.
		this.state.d = (this.state.aY ^ this.state.d);
		this.state.bc = (this.state.bc & ~this.state.d);

		this.state.aY = (this.state.d & this.state.H);

		this.state.bz = (this.state.bt ^ this.state.bz);
		this.state.cd = (this.state.bz ^ this.state.cd);
		this.state.bF = (this.state.cd ^ this.state.bF);
		this.state.bo = (this.state.bF ^ this.state.bo);
		this.state.f = (this.state.bo ^ this.state.f);

		// f is final; cd = (f | Z) & ~Z reduces to f & ~Z, which equals bz, and ci = Z & ~(Z & f)
		// reduces to Z & ~f.
		this.state.bo = (this.state.f ^ this.state.Z);
		this.state.bF = (this.state.f | this.state.Z);
		this.state.cd = (this.state.bF & ~this.state.Z);

		this.state.bz = (this.state.f & ~this.state.Z);

		this.state.bi = (this.state.Z & this.state.f);

		this.state.ci = (this.state.Z & ~this.state.bi);
		this.state.bn = (this.state.K & this.state.bt);
		this.state.bn = (this.state.ax ^ this.state.bn);
		this.state.aO = (this.state.bn ^ this.state.aO);
		this.state.bn = (this.state.g & this.state.aO);

		this.state.bn = (this.state.aO ^ this.state.bn);
		this.state.bn = (this.state.ai | this.state.bn);
		this.state.bn = (this.state.aD ^ this.state.bn);

		// x absorbs bn, and aB, which holds aj ^ F, is cleared wherever x is set.
		this.state.x = (this.state.bn ^ this.state.x);

		this.state.aB = (this.state.aB & ~this.state.x);
		this.state.bn = (this.state.K & ~this.state.bt);
		this.state.bn = (this.state.bt ^ this.state.bn);
		this.state.bn = (this.state.S | this.state.bn);
		this.state.bn = (this.state.aS ^ this.state.bn);

		this.state.bq = (this.state.bn ^ this.state.bq);
		this.state.bW = (this.state.bq ^ this.state.bW);
		// r absorbs bW; r is read near the start through b ^ r and r | b, so the next call picks
		// up this value.
		this.state.r = (this.state.bW ^ this.state.r);
		this.state.bx = (this.state.L & ~this.state.bx);

		this.state.bx = (this.state.aE ^ this.state.bx);
		this.state.bv = (this.state.bx ^ this.state.bv);
		// e is final; the following block crosses e with A, Q, ag and m, starting with bX = A & e
		// and bv = e & ~bX, which reduces to e & ~A.
		this.state.e = (this.state.bv ^ this.state.e);
		this.state.bT = (this.state.e | this.state.bT);

		this.state.bT = (this.state.bX ^ this.state.bT);

		this.state.bT = (this.state.m & ~this.state.bT);

		this.state.bX = (this.state.A & this.state.e);
		this.state.bv = (this.state.e & ~this.state.bX);

		this.state.bx = (this.state.Q | this.state.bv);
		this.state.bx = (this.state.bX ^ this.state.bx);

		this.state.aE = (this.state.ag | this.state.bx);

		this.state.bW = (this.state.ag | this.state.bv);

		this.state.av = (this.state.bv ^ this.state.av);
		this.state.bv = (this.state.bv ^ this.state.Q);
		this.state.bq = (this.state.Q | this.state.bX);
		this.state.bq = (this.state.e ^ this.state.bq);
		this.state.aV = (this.state.bX ^ this.state.aV);
		this.state.aV = (this.state.ag | this.state.aV);
		this.state.aV = (this.state.bq ^ this.state.aV);
		// bq is rebuilt as (Q | bX) ^ bX, which is Q & ~bX, then ORed with ag; aW is folded into
		// it further down.
		this.state.bq = (this.state.Q | this.state.bX);
		this.state.bq = (this.state.bX ^ this.state.bq);
		this.state.bq = (this.state.ag | this.state.bq);

		this.state.bn = (this.state.Q | this.state.bX);
		this.state.aS = (this.state.aX & this.state.e);
		this.state.aS = (this.state.cc ^ this.state.aS);

		this.state.aS = (this.state.m & ~this.state.aS);

		this.state.bt = (this.state.e & ~this.state.Q);

		this.state.aD = (this.state.ag | this.state.bt);
		this.state.aD = (this.state.bv ^ this.state.aD);

		this.state.aX = (this.state.aX & ~this.state.e);
		this.state.aX = (this.state.bH ^ this.state.aX);
		this.state.bT = (this.state.aX ^ this.state.bT);
		this.state.cc = (this.state.e | this.state.cc);
		this.state.cc = (this.state.bm ^ this.state.cc);
		this.state.bm = (this.state.A & ~this.state.e);
		this.state.aZ = (this.state.e | this.state.aZ);

		this.state.aZ = (this.state.bQ ^ this.state.aZ);
		this.state.aS = (this.state.aZ ^ this.state.aS);
		this.state.bE = (this.state.bE & this.state.e);

		this.state.bE = (this.state.bH ^ this.state.bE);
		this.state.bH = (this.state.A ^ this.state.e);
		this.state.bn = (this.state.bH ^ this.state.bn);
		this.state.bn = (this.state.bn & ~this.state.ag);
		this.state.aZ = (this.state.bH & ~this.state.Q);
		this.state.aX = (this.state.Q | this.state.bH);

		this.state.aX = (this.state.bm ^ this.state.aX);
		this.state.au = (this.state.aX ^ this.state.au);
		this.state.aX = (this.state.bH & ~this.state.Q);

		this.state.aX = (this.state.A ^ this.state.aX);
		this.state.aU = (this.state.aU & ~this.state.e);

		this.state.aU = (this.state.bQ ^ this.state.aU);

		this.state.aU = (this.state.m & this.state.aU);

		this.state.aU = (this.state.cc ^ this.state.aU);
		this.state.cc = (this.state.ag & ~this.state.aU);

		this.state.cc = (this.state.bT ^ this.state.cc);
		// cc and aU split aU on ag (ag & ~aU and aU & ~ag), each is XORed with bT, and al and ab
		// absorb the two halves.
		this.state.al = (this.state.cc ^ this.state.al);
		this.state.aU = (this.state.aU & ~this.state.ag);
		this.state.aU = (this.state.bT ^ this.state.aU);
		this.state.ab = (this.state.aU ^ this.state.ab);
		// aU, bT and cc are all set to ab | D; cc then becomes (ab | D) ^ D, which reduces to ab &
		// ~D, while bQ takes D ^ ab.
		this.state.aU = (this.state.ab | this.state.D);

		this.state.bT = (this.state.ab | this.state.D);

		this.state.cc = (this.state.ab | this.state.D);

		this.state.cc = (this.state.D ^ this.state.cc);
		this.state.bQ = (this.state.D ^ this.state.ab);
		this.state.aW = (this.state.aW & ~this.state.e);

		this.state.aW = (this.state.cg ^ this.state.aW);

		this.state.aW = (this.state.m & this.state.aW);
		this.state.aW = (this.state.bE ^ this.state.aW);

		this.state.bE = (this.state.ag | this.state.aW);

		this.state.bE = (this.state.aS ^ this.state.bE);
		this.state.J = (this.state.bE ^ this.state.J);
		this.state.bE = (this.state.d & ~this.state.J);

		// J is final, and several masks of J, d and l follow; here d & ~(d & ~J) reduces to d & J.
		this.state.cg = (this.state.d & ~this.state.bE);

		this.state.bm = (this.state.J & this.state.d);
		this.state.bv = (this.state.J & ~this.state.d);

		this.state.aO = (this.state.d | this.state.bv);

		this.state.ax = (this.state.bv & this.state.l);

		this.state.be = (this.state.bv & this.state.l);

		this.state.aN = (this.state.J ^ this.state.d);
		this.state.ch = (this.state.J | this.state.d);
		this.state.aJ = (this.state.l & ~this.state.ch);
		this.state.bw = (this.state.l & ~this.state.ch);

		this.state.cf = (this.state.ch & this.state.l);
		this.state.aW = (this.state.aW & this.state.ag);

		this.state.aW = (this.state.aS ^ this.state.aW);
		// X absorbs aW after aW was masked by ag and XORed with aS; aW is then reused for e & ~Q
		// and later e & ~A.
		this.state.X = (this.state.aW ^ this.state.X);

		this.state.aW = (this.state.e & ~this.state.Q);
		this.state.aW = (this.state.bH ^ this.state.aW);
		this.state.bq = (this.state.aW ^ this.state.bq);
		this.state.aW = (this.state.e & ~this.state.A);
		this.state.aS = (this.state.aW & ~this.state.Q);
		this.state.aS = (this.state.bX ^ this.state.aS);

		this.state.bZ = (this.state.aW & ~this.state.Q);

		// With aW = e & ~A, aW ^ (aW & ~Q) reduces to aW & Q.
		this.state.bZ = (this.state.aW ^ this.state.bZ);
		this.state.bn = (this.state.bZ ^ this.state.bn);
		this.state.aW = (this.state.aW & ~this.state.Q);
		this.state.aW = (this.state.bH ^ this.state.aW);
		this.state.aE = (this.state.aW ^ this.state.aE);
		this.state.aW = (this.state.e & ~this.state.Q);
		this.state.aW = (this.state.bX ^ this.state.aW);
		this.state.aW = (this.state.aW & ~this.state.ag);
		this.state.bX = (this.state.e | this.state.A);

		this.state.aW = (this.state.bX ^ this.state.aW);
		// With bX = e | A, bX ^ (bX & ~Q) reduces to bX & Q before being masked by ag and XORed
		// with bt.
		this.state.bH = (this.state.bX & ~this.state.Q);
		this.state.bH = (this.state.bX ^ this.state.bH);
		this.state.bH = (this.state.ag & this.state.bH);
		this.state.bH = (this.state.bt ^ this.state.bH);

		// bt = (Q | bX) ^ bX reduces to Q & ~bX; bZ, bW, bx and bC then read it.
		this.state.bt = (this.state.Q | this.state.bX);
		this.state.bt = (this.state.bX ^ this.state.bt);

		this.state.bZ = (this.state.ag | this.state.bt);
		this.state.bZ = (this.state.bx ^ this.state.bZ);
		this.state.bW = (this.state.bt ^ this.state.bW);
		this.state.bx = (this.state.bt & this.state.ag);
		this.state.bC = (this.state.bX & ~this.state.e);
		this.state.aH = (this.state.bC ^ this.state.aH);
		this.state.bx = (this.state.bC ^ this.state.bx);
		this.state.bC = (this.state.ag | this.state.bC);
		this.state.bC = (this.state.bt ^ this.state.bC);
		this.state.aZ = (this.state.bX ^ this.state.aZ);
		this.state.aZ = (this.state.ag | this.state.aZ);
		this.state.aZ = (this.state.av ^ this.state.aZ);
		this.state.aP = (this.state.L & ~this.state.aP);
		this.state.aP = (this.state.aK ^ this.state.aP);
		this.state.aw = (this.state.aP ^ this.state.aw);
		// c is final; the block down to bg crosses c with A, O, y, G and k.
		this.state.c = (this.state.aw ^ this.state.c);
		this.state.aw = (this.state.A & ~this.state.c);

		this.state.aw = (this.state.c ^ this.state.aw);

		this.state.aP = (this.state.c & ~this.state.O);

		this.state.aK = (this.state.c ^ this.state.O);

		this.state.av = (this.state.c & ~this.state.y);

		this.state.bX = (this.state.av & ~this.state.O);

		this.state.bs = (this.state.av ^ this.state.bs);
		this.state.bs = (this.state.G & ~this.state.bs);

		this.state.av = (this.state.c & ~this.state.k);

		this.state.bt = (this.state.O | this.state.c);

		this.state.bI = (this.state.y & this.state.c);

		this.state.aL = (this.state.bI & ~this.state.O);

		this.state.bX = (this.state.bI ^ this.state.bX);
		this.state.bX = (this.state.G | this.state.bX);
		this.state.bt = (this.state.bI ^ this.state.bt);
		this.state.bt = (this.state.bt ^ this.state.G);
		this.state.bU = (this.state.c & ~this.state.bI);
		this.state.bh = (this.state.O | this.state.bU);
		this.state.bg = (this.state.bh & ~this.state.G);
		this.state.bh = (this.state.bh | this.state.G);
		this.state.aP = (this.state.bU ^ this.state.aP);

		this.state.bd = (this.state.bI & ~this.state.G);
		this.state.aA = (this.state.c & ~this.state.G);
		// bk = y & ~c is read by bl, bB and aR before being widened to y | c.
		this.state.bk = (this.state.y & ~this.state.c);

		this.state.bl = (this.state.bk & ~this.state.O);

		this.state.bB = (this.state.bk & ~this.state.O);
		this.state.bB = (this.state.c ^ this.state.bB);
		this.state.bB = (this.state.G & this.state.bB);
		this.state.bB = (this.state.bU ^ this.state.bB);
		this.state.aR = (this.state.bk ^ this.state.aR);
		this.state.aR = (this.state.aR & ~this.state.G);

		this.state.bk = (this.state.y | this.state.c);
		this.state.bl = (this.state.bk ^ this.state.bl);

		this.state.aA = (this.state.bl ^ this.state.aA);

		this.state.bl = (this.state.O | this.state.bk);
		this.state.bl = (this.state.bI ^ this.state.bl);
		this.state.bl = (this.state.bl | this.state.G);
		this.state.bl = (this.state.bk ^ this.state.bl);
		this.state.bk = (this.state.O | this.state.bk);
		this.state.bs = (this.state.bk ^ this.state.bs);
		this.state.bd = (this.state.bk ^ this.state.bd);
		this.state.bk = (this.state.bk | this.state.G);
		this.state.bI = (this.state.c & ~this.state.O);
		this.state.ar = (this.state.bI & ~this.state.G);

		this.state.ar = (this.state.aK ^ this.state.ar);

		// aK = y ^ c is read by as, bP, n, ap and aL, and finally becomes y ^ c ^ O.
		this.state.aK = (this.state.y ^ this.state.c);
		this.state.as = (this.state.O | this.state.aK);
		this.state.as = (this.state.as | this.state.G);
		this.state.bP = (this.state.O | this.state.aK);
		this.state.bP = (this.state.c ^ this.state.bP);

		this.state.as = (this.state.bP ^ this.state.as);
		this.state.n = (this.state.aK ^ this.state.n);
		this.state.bk = (this.state.n ^ this.state.bk);
		this.state.n = (this.state.aK & ~this.state.O);
		this.state.n = (this.state.G & this.state.n);

		this.state.n = (this.state.bI ^ this.state.n);
		this.state.ap = (this.state.aK ^ this.state.ap);
		this.state.aR = (this.state.ap ^ this.state.aR);
		this.state.aL = (this.state.aK ^ this.state.aL);

		this.state.bX = (this.state.aL ^ this.state.bX);

		this.state.aK = (this.state.aK ^ this.state.O);
		this.state.bg = (this.state.aK ^ this.state.bg);
		this.state.bj = (this.state.bj & ~this.state.L);
		this.state.bj = (this.state.bD ^ this.state.bj);
		this.state.bA = (this.state.bj & ~this.state.bA);
		this.state.bA = (this.state.bK ^ this.state.bA);
		this.state.bK = (this.state.ah & this.state.bA);
		this.state.bK = (this.state.s ^ this.state.bK);
		this.state.I = (this.state.bK ^ this.state.I);
		this.state.aZ = (this.state.I | this.state.aZ);
		this.state.aZ = (this.state.aH ^ this.state.aZ);
		this.state.bC = (this.state.bC & ~this.state.I);
		this.state.bC = (this.state.bx ^ this.state.bC);
		this.state.bC = (this.state.Y & ~this.state.bC);
		this.state.bx = (this.state.A & this.state.I);

		this.state.aH = (this.state.bx & ~this.state.k);
		this.state.bK = (this.state.I | this.state.c);

		this.state.bj = (this.state.bK | this.state.k);

		// (I | c) & ~c reduces to I & ~c; aK, aL and bD all take A & ~bD before bD itself is
		// changed.
		this.state.bD = (this.state.bK & ~this.state.c);

		this.state.aK = (this.state.A & ~this.state.bD);
		this.state.aL = (this.state.A & ~this.state.bD);
		this.state.bD = (this.state.A & ~this.state.bD);
		this.state.bD = (this.state.c ^ this.state.bD);
		this.state.bD = (this.state.bD & ~this.state.k);
		this.state.ap = (this.state.A & ~this.state.bK);
		this.state.ap = (this.state.k | this.state.ap);
		this.state.bI = (this.state.c & this.state.I);
		this.state.aL = (this.state.bI ^ this.state.aL);
		this.state.bP = (this.state.aL & ~this.state.k);
		this.state.cb = (this.state.c & ~this.state.bI);
		this.state.at = (this.state.A & this.state.bI);
		this.state.at = (this.state.bI ^ this.state.at);
		this.state.bj = (this.state.at ^ this.state.bj);
		this.state.bW = (this.state.bW & ~this.state.I);
		this.state.bW = (this.state.aD ^ this.state.bW);
		this.state.bW = (this.state.Y & ~this.state.bW);

		this.state.bW = (this.state.aZ ^ this.state.bW);
		// V absorbs bW and is then used as a mask alongside N, F, al and aj.
		this.state.V = (this.state.bW ^ this.state.V);

		this.state.bW = (this.state.V & this.state.an);
		this.state.aX = (this.state.aX & ~this.state.I);
		this.state.aX = (this.state.bH ^ this.state.aX);
		this.state.aX = (this.state.Y & ~this.state.aX);
		this.state.bH = (this.state.I & ~this.state.c);
		this.state.aZ = (this.state.A & this.state.bH);
		this.state.aZ = (this.state.bI ^ this.state.aZ);
		this.state.aH = (this.state.aZ ^ this.state.aH);
		this.state.aH = (this.state.aI & this.state.aH);
		this.state.aH = (this.state.bj ^ this.state.aH);
		this.state.aH = (this.state.aH & ~this.state.bb);

		this.state.aZ = (this.state.aI & this.state.aZ);
		this.state.bj = (this.state.A & this.state.bH);

		this.state.bj = (this.state.bK ^ this.state.bj);
		this.state.bj = (this.state.bj | this.state.k);
		this.state.bj = (this.state.aw ^ this.state.bj);
		this.state.bj = (this.state.aI & ~this.state.bj);
		this.state.aS = (this.state.I | this.state.aS);
		this.state.aS = (this.state.bq ^ this.state.aS);
		this.state.aX = (this.state.aS ^ this.state.aX);
		this.state.v = (this.state.aX ^ this.state.v);
		// aX = f ^ v; aS and the new aX both take D & ~aX, so they hold equal bits at this point.
		this.state.aX = (this.state.f ^ this.state.v);
		this.state.aS = (this.state.D & ~this.state.aX);
		this.state.aX = (this.state.D & ~this.state.aX);

		// (v & ~f) ^ f reduces to v | f: where f is 1 the result is 1, and otherwise it is v.
		this.state.bq = (this.state.v & ~this.state.f);
		this.state.bq = (this.state.f ^ this.state.bq);
		this.state.aw = (this.state.A & ~this.state.I);
		this.state.aw = (this.state.bI ^ this.state.aw);
		this.state.bP = (this.state.aw ^ this.state.bP);
		this.state.bP = (this.state.aI & ~this.state.bP);
		this.state.aw = (this.state.A & ~this.state.I);
		this.state.aw = (this.state.c ^ this.state.aw);
		this.state.aw = (this.state.aw & ~this.state.k);
		this.state.aw = (this.state.aL ^ this.state.aw);
		this.state.aw = (this.state.aI & this.state.aw);
		this.state.aL = (this.state.c & ~this.state.I);
		this.state.bI = (this.state.A & this.state.aL);
		this.state.bI = (this.state.I ^ this.state.bI);
		this.state.bI = (this.state.bI | this.state.k);
		this.state.bK = (this.state.aL ^ this.state.A);
		this.state.aD = (this.state.k & this.state.bK);
		this.state.aD = (this.state.bx ^ this.state.aD);
		this.state.aD = (this.state.aI & this.state.aD);
		this.state.bx = (this.state.bK & ~this.state.k);
		this.state.av = (this.state.bK ^ this.state.av);
		this.state.aw = (this.state.av ^ this.state.aw);
		this.state.aw = (this.state.aw & ~this.state.bb);
		this.state.aL = (this.state.A & this.state.aL);
		this.state.bI = (this.state.aL ^ this.state.bI);
		this.state.bI = (this.state.aI & this.state.bI);
		this.state.aL = (this.state.I ^ this.state.c);
		this.state.av = (this.state.A & ~this.state.aL);
		this.state.av = (this.state.bH ^ this.state.av);
		this.state.av = (this.state.k & this.state.av);
		this.state.av = (this.state.at ^ this.state.av);
		this.state.av = (this.state.aI & ~this.state.av);
		this.state.bx = (this.state.aL ^ this.state.bx);
		this.state.aD = (this.state.bx ^ this.state.aD);
		this.state.aD = (this.state.aD | this.state.bb);
		this.state.bx = (this.state.aL ^ this.state.k);
		this.state.bP = (this.state.bx ^ this.state.bP);
		this.state.aw = (this.state.bP ^ this.state.aw);
		// N is final; N is also read at the start of the call, so the next call sees this value.
		this.state.N = (this.state.aw ^ this.state.N);
		this.state.aw = (this.state.N | this.state.F);
		this.state.aw = (this.state.aw & ~this.state.V);
		this.state.bP = (this.state.F & ~this.state.N);
		this.state.bW = (this.state.bP ^ this.state.bW);
		this.state.bW = (this.state.al & ~this.state.bW);
		this.state.bP = (this.state.N | this.state.F);

		this.state.bP = (this.state.an ^ this.state.bP);
		this.state.bx = (this.state.bP & this.state.V);

		this.state.bP = (this.state.bP & this.state.V);

		this.state.at = (this.state.N | this.state.F);

		this.state.at = (this.state.bV ^ this.state.at);
		this.state.bH = (this.state.V & ~this.state.at);
		this.state.bG = (this.state.N | this.state.bG);

		this.state.bG = (this.state.F ^ this.state.bG);
		this.state.by = (this.state.aj & ~this.state.N);
		// aj ^ (aj & ~N) reduces to aj & N; ce and aQ read it.
		this.state.by = (this.state.aj ^ this.state.by);
		this.state.ce = (this.state.by & ~this.state.F);
		this.state.aQ = (this.state.by & ~this.state.x);
		this.state.aq = (this.state.an & ~this.state.N);
		this.state.aq = (this.state.aT ^ this.state.aq);

		this.state.bP = (this.state.aq ^ this.state.bP);
		this.state.bP = (this.state.al & ~this.state.bP);
		this.state.aq = (this.state.N | this.state.aj);

		// aj ^ (N | aj) reduces to N & ~aj; ay and aq both keep it masked by F.
		this.state.aq = (this.state.aj ^ this.state.aq);
		this.state.ay = (this.state.aq & this.state.F);
		this.state.aq = (this.state.aq & this.state.F);
		this.state.am = (this.state.N | this.state.bL);

		this.state.aC = (this.state.V | this.state.am);

		this.state.aC = (this.state.at ^ this.state.aC);
		this.state.bW = (this.state.aC ^ this.state.bW);
		this.state.bx = (this.state.am ^ this.state.bx);
		this.state.bx = (this.state.al & ~this.state.bx);
		this.state.bL = (this.state.N | this.state.bL);
		this.state.bL = (this.state.an ^ this.state.bL);
		this.state.bH = (this.state.bL ^ this.state.bH);
		this.state.am = (this.state.F & ~this.state.N);
		this.state.am = (this.state.bM ^ this.state.am);
		this.state.am = (this.state.am & ~this.state.V);
		this.state.am = (this.state.bL ^ this.state.am);
		this.state.am = (this.state.al & this.state.am);
		this.state.aC = (this.state.az & ~this.state.N);
		this.state.aC = (this.state.ad ^ this.state.aC);
		this.state.aw = (this.state.aC ^ this.state.aw);
		this.state.bP = (this.state.aw ^ this.state.bP);
		this.state.aw = (this.state.az & ~this.state.N);
		this.state.at = (this.state.N | this.state.aj);

		this.state.at = (this.state.F & ~this.state.at);
		this.state.at = (this.state.x | this.state.at);
		this.state.bu = (this.state.N | this.state.an);
		this.state.ae = (this.state.N | this.state.aT);

		this.state.ae = (this.state.bV ^ this.state.ae);
		this.state.ae = (this.state.V & ~this.state.ae);
		this.state.ae = (this.state.bu ^ this.state.ae);
		this.state.am = (this.state.ae ^ this.state.am);

		this.state.an = (this.state.an ^ this.state.N);

		this.state.an = (this.state.an & this.state.V);
		this.state.ae = (this.state.N | this.state.aT);

		// aT ^ (N | aT) reduces to N & ~aT.
		this.state.ae = (this.state.aT ^ this.state.ae);
		this.state.an = (this.state.ae ^ this.state.an);
		this.state.an = (this.state.al & this.state.an);
		this.state.bu = (this.state.ae & ~this.state.V);
		this.state.bu = (this.state.bL ^ this.state.bu);

		this.state.bx = (this.state.bu ^ this.state.bx);
		this.state.az = (this.state.az & ~this.state.N);
		this.state.az = (this.state.bV ^ this.state.az);
		this.state.bV = (this.state.V & ~this.state.az);
		this.state.bV = (this.state.bG ^ this.state.bV);
		this.state.bG = (this.state.N | this.state.ad);

		this.state.bG = (this.state.V & ~this.state.bG);

		this.state.bG = (this.state.aC ^ this.state.bG);
		this.state.an = (this.state.bG ^ this.state.an);
		this.state.bG = (this.state.N | this.state.aj);
		this.state.aC = (this.state.V & ~this.state.N);
		this.state.aC = (this.state.aw ^ this.state.aC);
		this.state.aC = (this.state.al & ~this.state.aC);
		this.state.aC = (this.state.bV ^ this.state.aC);
		this.state.bV = (this.state.aj ^ this.state.N);
		this.state.ce = (this.state.bV ^ this.state.ce);
		this.state.ce = (this.state.x | this.state.ce);
		this.state.aT = (this.state.aT ^ this.state.N);
		this.state.aT = (this.state.aT & this.state.V);
		this.state.aT = (this.state.ae ^ this.state.aT);
		this.state.aT = (this.state.al & ~this.state.aT);
		this.state.aT = (this.state.bH ^ this.state.aT);
		this.state.bH = (this.state.bM ^ this.state.N);
		this.state.bH = (this.state.V & ~this.state.bH);

		this.state.bH = (this.state.az ^ this.state.bH);
		this.state.bH = (this.state.al & this.state.bH);
		this.state.bM = (this.state.bM & ~this.state.N);

		this.state.bM = (this.state.F ^ this.state.bM);
		this.state.bM = (this.state.V & ~this.state.bM);
		this.state.bH = (this.state.bM ^ this.state.bH);
		this.state.bM = (this.state.aj & ~this.state.N);

		this.state.bM = (this.state.F | this.state.bM);
		this.state.bM = (this.state.bV ^ this.state.bM);
		this.state.bM = (this.state.x | this.state.bM);
		this.state.aK = (this.state.aL ^ this.state.aK);
		this.state.ap = (this.state.aK ^ this.state.ap);
		this.state.bj = (this.state.ap ^ this.state.bj);
		this.state.ap = (this.state.k & this.state.aL);

		this.state.ap = (this.state.bK ^ this.state.ap);
		this.state.bI = (this.state.ap ^ this.state.bI);
		this.state.aD = (this.state.bI ^ this.state.aD);
		// R is final; the block crosses R with f, Z, bF, br, J and B and feeds U, g and u.
		this.state.R = (this.state.aD ^ this.state.R);
		this.state.aD = (this.state.bF & ~this.state.R);
		this.state.bI = (this.state.bF & ~this.state.R);
		this.state.bI = (this.state.cd ^ this.state.bI);
		this.state.ap = (this.state.br & this.state.bI);
		this.state.bK = (this.state.bi & ~this.state.R);
		this.state.bK = (this.state.br & this.state.bK);
		this.state.aK = (this.state.bz & ~this.state.R);
		this.state.aK = (this.state.ci ^ this.state.aK);
		this.state.aK = (this.state.J & ~this.state.aK);
		this.state.az = (this.state.R | this.state.f);

		this.state.az = (this.state.Z ^ this.state.az);
		this.state.az = (this.state.br & this.state.az);
		this.state.ae = (this.state.f & ~this.state.R);
		this.state.ae = (this.state.Z ^ this.state.ae);
		this.state.aw = (this.state.f & ~this.state.R);

		this.state.aw = (this.state.bF ^ this.state.aw);
		this.state.aw = (this.state.br & this.state.aw);
		this.state.bu = (this.state.f & ~this.state.R);
		this.state.bu = (this.state.cd ^ this.state.bu);
		this.state.aw = (this.state.bu ^ this.state.aw);
		this.state.aw = (this.state.J & ~this.state.aw);
		this.state.bu = (this.state.R | this.state.bi);
		this.state.bL = (this.state.br & ~this.state.bu);

		this.state.ba = (this.state.bz ^ this.state.R);
		this.state.bK = (this.state.ba ^ this.state.bK);
		this.state.ba = (this.state.bF & ~this.state.R);
		this.state.ba = (this.state.f ^ this.state.ba);
		this.state.ba = (this.state.ba | this.state.br);
		this.state.ba = (this.state.ae ^ this.state.ba);
		this.state.bJ = (this.state.bo ^ this.state.R);
		this.state.bJ = (this.state.br & this.state.bJ);
		this.state.bJ = (this.state.aD ^ this.state.bJ);
		this.state.bJ = (this.state.J & ~this.state.bJ);
		this.state.bJ = (this.state.ba ^ this.state.bJ);
		this.state.ba = (this.state.R | this.state.bo);
		this.state.ba = (this.state.br & this.state.ba);
		this.state.ba = (this.state.bI ^ this.state.ba);
		this.state.aK = (this.state.ba ^ this.state.aK);
		this.state.ba = (this.state.f & ~this.state.R);
		this.state.ba = (this.state.bo ^ this.state.ba);
		this.state.ba = (this.state.br & ~this.state.ba);
		this.state.bz = (this.state.bz & ~this.state.R);
		this.state.bz = (this.state.bF ^ this.state.bz);

		this.state.bF = (this.state.R | this.state.f);
		this.state.bF = (this.state.bi ^ this.state.bF);
		this.state.bF = (this.state.bF | this.state.br);
		this.state.bF = (this.state.bu ^ this.state.bF);

		this.state.bF = (this.state.J & this.state.bF);

		this.state.bF = (this.state.bK ^ this.state.bF);
		this.state.bF = (this.state.B & ~this.state.bF);
		this.state.cd = (this.state.R | this.state.cd);
		this.state.cd = (this.state.bi ^ this.state.cd);

		this.state.ap = (this.state.cd ^ this.state.ap);
		this.state.cd = (this.state.ci ^ this.state.R);
		this.state.bK = (this.state.br & this.state.cd);
		this.state.bK = (this.state.ae ^ this.state.bK);
		this.state.ae = (this.state.cd ^ this.state.br);

		this.state.aw = (this.state.ae ^ this.state.aw);
		this.state.bF = (this.state.aw ^ this.state.bF);
		this.state.bF = (this.state.bF ^ this.state.aI);
		this.state.cd = (this.state.br & ~this.state.cd);

		this.state.cd = (this.state.bz ^ this.state.cd);
		this.state.cd = (this.state.J & this.state.cd);
		this.state.cd = (this.state.ci ^ this.state.cd);
		this.state.cd = (this.state.B & ~this.state.cd);
		this.state.ci = (this.state.f & ~this.state.R);

		// f ^ (f & ~R) reduces to f & R.
		this.state.ci = (this.state.f ^ this.state.ci);
		this.state.ba = (this.state.ci ^ this.state.ba);
		this.state.ba = (this.state.J & ~this.state.ba);
		this.state.ba = (this.state.ap ^ this.state.ba);
		this.state.cd = (this.state.ba ^ this.state.cd);
		// U absorbs the cd chain, and cd is then reused for R | Z.
		this.state.U = (this.state.cd ^ this.state.U);

		this.state.cd = (this.state.R | this.state.Z);
		this.state.cd = (this.state.bi ^ this.state.cd);
		this.state.az = (this.state.cd ^ this.state.az);
		this.state.az = (this.state.J & ~this.state.az);
		this.state.az = (this.state.bK ^ this.state.az);
		this.state.az = (this.state.az & this.state.B);
		this.state.az = (this.state.bJ ^ this.state.az);
		// g absorbs az; g already served as a mask for the ai block earlier in this call, so that
		// block only sees the new g on the next call.
		this.state.g = (this.state.az ^ this.state.g);

		this.state.az = (this.state.R | this.state.f);
		this.state.bL = (this.state.az ^ this.state.bL);
		this.state.bo = (this.state.bo & ~this.state.R);
		this.state.bo = (this.state.J & this.state.bo);
		this.state.bo = (this.state.bL ^ this.state.bo);
		this.state.bo = (this.state.B & this.state.bo);
		this.state.bo = (this.state.aK ^ this.state.bo);
		this.state.u = (this.state.bo ^ this.state.u);
		this.state.aL = (this.state.A & this.state.aL);
		this.state.aL = (this.state.cb ^ this.state.aL);
		this.state.aZ = (this.state.aL ^ this.state.aZ);
		this.state.aZ = (this.state.bb | this.state.aZ);
		this.state.aZ = (this.state.bj ^ this.state.aZ);
		// T is final; the closing steps set aZ = T | D, bj = D ^ (ab | aZ), aL = (ab | T) ^ T,
		// which reduces to ab & ~T, and cb = T & ~ab.
		this.state.T = (this.state.aZ ^ this.state.T);
		this.state.aZ = (this.state.T | this.state.D);
		this.state.bj = (this.state.ab | this.state.aZ);
		this.state.bj = (this.state.D ^ this.state.bj);
		this.state.aL = (this.state.ab | this.state.T);
		this.state.aL = (this.state.T ^ this.state.aL);
		this.state.cb = (this.state.T & ~this.state.ab);
	}
}
