/*
 * Runs the named operators of the PDF calculator language on a shared operand stack. lookup
 * matches a name against a space-delimited list and wraps it. run then dispatches through three
 * switches: first the operators with their own operand handling, then those taking one operand,
 * then those taking two. It pops as it goes and pushes Integer, Double or Boolean results. Any
 * runtime failure is turned into a PDFException that names the operator.
 */
package com.solvalio.android.pdfViewer.postscript;

import com.solvalio.android.pdf.PDFException;

import java.util.Collections;
import java.util.Stack;

/**
 * An operator of the PostScript calculator. Integers stay integers where
 * PostScript keeps them (add, sub, mul, idiv, mod, abs, neg, the rounding
 * operators, cvi); the other arithmetic gives reals; angles are in degrees.
 */
public class PostScriptOperator extends PostScriptObject {

	/**
	 * Each name has a space at both ends, so lookup matches whole names only; "ad" is refused
	 * because " ad " does not occur.
	 */
	private static final String NAMES = " abs add atan ceiling cos cvi cvr div exp floor idiv ln log mod mul neg round sin sqrt sub truncate"
			+ " and bitshift eq false ge gt le lt ne not or true xor copy dup exch index pop roll if ifelse ";

	private final String name;

	private PostScriptOperator(String name) {
		super(name);
		this.name = name;
	}

	/**
	 * @return the operator of the name, null if there is none
	 */
	public static PostScriptOperator lookup(String name) {
		return NAMES.contains(" " + name + " ") ? new PostScriptOperator(name) : null;
	}

	/**
	 * Takes the operands from the stack and pushes the results.
	 */
	@Override
	public void execute(Stack stack) throws PDFException {
		// An empty stack, a wrong operand type or integer division by zero in idiv or mod each
		// throws a RuntimeException, so the caller always gets a PDFException instead.
		try {
			run(stack);
		} catch (RuntimeException e) {
			throw new PDFException("PostScript error at " + name);
		}
	}

	private static double d(Object o) {
		return ((Number) o).doubleValue();
	}

	private static Object number(double v, boolean integer) {
		// The int cast truncates toward zero and saturates at the int limits: 3.7 becomes 3 and
		// 1e10 becomes Integer.MAX_VALUE.
		return integer ? (Object) Integer.valueOf((int) v) : (Object) Double.valueOf(v);
	}

	private void run(Stack s) throws PDFException {
		Object b = null, a = null;
		switch (name) {
		case "true":
		case "false":
			s.push(Boolean.valueOf(name.equals("true")));
			return;
		case "dup":
			s.push(s.peek());
			return;
		case "pop":
			s.pop();
			return;
		case "exch":
			b = s.pop();
			a = s.pop();
			s.push(b);
			s.push(a);
			return;
		case "copy": {
			// size is read after n is popped and before anything is pushed, so the source indices
			// stay fixed. With 1 2 3 and n = 2 it copies indices 1 and 2 and leaves 1 2 3 2 3.
			int n = ((Number) s.pop()).intValue(), size = s.size();
			for (int i = 0; i < n; i++)
				s.push(s.get(size - n + i));
			return;
		}
		case "index":
			s.push(s.get(s.size() - 1 - ((Number) s.pop()).intValue()));
			return;
		case "roll": {
			int j = ((Number) s.pop()).intValue(), n = ((Number) s.pop()).intValue();
			// The top n items are rotated j places toward the top: 1 2 3 with n = 3 and j = 1
			// becomes 3 1 2. A negative j rotates the other way, and n = 0 leaves the stack alone.
			if (n > 0)
				Collections.rotate(s.subList(s.size() - n, s.size()), j);
			return;
		}
		case "if": {
			// The operands are bool proc with the procedure on top, so the procedure is popped
			// first; it then runs on the same stack.
			PostScriptBlock proc = (PostScriptBlock) s.pop();
			if ((Boolean) s.pop())
				proc.execute(s);
			return;
		}
		case "ifelse": {
			// The false branch is on top, the true branch beneath it, and the boolean below both.
			PostScriptBlock no = (PostScriptBlock) s.pop(), yes = (PostScriptBlock) s.pop();
			((Boolean) s.pop() ? yes : no).execute(s);
			return;
		}
		case "not":
			a = s.pop();
			// A boolean is negated and an integer gets its bitwise complement, so 5 becomes -6; a
			// real fails the cast.
			s.push(a instanceof Boolean ? (Object) !(Boolean) a : (Object) ~(Integer) a);
			return;
		default:
		}
		// the one-operand operators
		a = s.pop();
		// integer records whether the operand was an Integer, so abs, neg and the rounding
		// operators keep that type while the others always push a real.
		boolean integer = a instanceof Integer;
		switch (name) {
		case "abs":
			s.push(number(Math.abs(d(a)), integer));
			return;
		case "neg":
			s.push(number(-d(a), integer));
			return;
		case "ceiling":
			s.push(number(Math.ceil(d(a)), integer));
			return;
		case "floor":
			s.push(number(Math.floor(d(a)), integer));
			return;
		case "round":
			// Halves round up: 2.5 gives 3 and -2.5 gives -2.
			s.push(number(Math.floor(d(a) + 0.5), integer));
			return;
		case "truncate":
			// Rounds toward zero: -3.7 gives -3 and 3.7 gives 3.
			s.push(number(d(a) < 0 ? Math.ceil(d(a)) : Math.floor(d(a)), integer));
			return;
		case "cvi":
			// number truncates toward zero, so -3.7 becomes -3.
			s.push(number(d(a), true));
			return;
		case "cvr":
			s.push(number(d(a), false));
			return;
		case "sqrt":
			s.push(number(Math.sqrt(d(a)), false));
			return;
		case "sin":
			// The operand is in degrees, so 90 sin gives 1.0.
			s.push(number(Math.sin(Math.toRadians(d(a))), false));
			return;
		case "cos":
			s.push(number(Math.cos(Math.toRadians(d(a))), false));
			return;
		case "ln":
			s.push(number(Math.log(d(a)), false));
			return;
		case "log":
			s.push(number(Math.log10(d(a)), false));
			return;
		default:
		}
		// the two-operand operators: a b op
		b = a;
		// b is the former top and a the item beneath it, so 10 3 sub gives 7.
		a = s.pop();
		// A result stays an integer only when both operands are Integers; 2 1.5 add gives the real
		// 3.5.
		integer = integer && a instanceof Integer;
		switch (name) {
		case "add":
			s.push(number(d(a) + d(b), integer));
			return;
		case "sub":
			s.push(number(d(a) - d(b), integer));
			return;
		case "mul":
			s.push(number(d(a) * d(b), integer));
			return;
		case "div":
			s.push(number(d(a) / d(b), false));
			return;
		case "idiv":
			// Reals are truncated to int first, and the division truncates toward zero: -7 2 idiv
			// gives -3.
			s.push(Integer.valueOf(((Number) a).intValue() / ((Number) b).intValue()));
			return;
		case "mod":
			// The result takes the sign of a: -7 3 mod gives -1.
			s.push(Integer.valueOf(((Number) a).intValue() % ((Number) b).intValue()));
			return;
		case "exp":
			s.push(number(Math.pow(d(a), d(b)), false));
			return;
		case "atan":
			// The operands are num den, so atan2 receives a then b. Negative angles are moved into
			// 0 to 360: -1 0 atan gives -90 and then 270.
			double angle = Math.toDegrees(Math.atan2(d(a), d(b)));
			s.push(number(angle < 0 ? angle + 360 : angle, false));
			return;
		case "bitshift":
			int shift = (Integer) b;
			// A positive shift moves bits left and a negative one shifts right keeping the sign: 8
			// -2 bitshift gives 2, and -8 -1 bitshift gives -4.
			s.push(Integer.valueOf(shift >= 0 ? (Integer) a << shift : (Integer) a >> -shift));
			return;
		case "and":
		case "or":
		case "xor":
			// The type of a selects boolean or bitwise logic; mixed operand types fail a cast.
			if (a instanceof Boolean) {
				boolean x = (Boolean) a, y = (Boolean) b;
				s.push(Boolean.valueOf(name.equals("and") ? x && y : name.equals("or") ? x || y : x ^ y));
			} else {
				int x = (Integer) a, y = (Integer) b;
				s.push(Integer.valueOf(name.equals("and") ? x & y : name.equals("or") ? x | y : x ^ y));
			}
			return;
		case "eq":
			// Numbers compare by value, so 1 and 1.0 are equal; other values compare with equals.
			s.push(Boolean.valueOf(a instanceof Number ? d(a) == d(b) : a.equals(b)));
			return;
		case "ne":
			s.push(Boolean.valueOf(a instanceof Number ? d(a) != d(b) : !a.equals(b)));
			return;
		case "ge":
			s.push(Boolean.valueOf(d(a) >= d(b)));
			return;
		case "gt":
			s.push(Boolean.valueOf(d(a) > d(b)));
			return;
		case "le":
			s.push(Boolean.valueOf(d(a) <= d(b)));
			return;
		default:
			// Only lt reaches this branch, because every other name in NAMES is handled above.
			s.push(Boolean.valueOf(d(a) < d(b)));
		}
	}
}
