/*
 * Stand-in for com.brix.jsrcparser, a Java source parser that cannot be had (it is on no public
 * repository). This adapter hands the parsing on to Eclipse JDT and rebuilds the tree in the shape
 * of the old parser, which its one caller (SourceTypeIndex) walks by node id and child position.
 */
package com.brix.jsrcparser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnnotationTypeMemberDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ArrayType;
import org.eclipse.jdt.core.dom.BlockComment;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.Comment;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.EnumConstantDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.NameQualifiedType;
import org.eclipse.jdt.core.dom.ParameterizedType;
import org.eclipse.jdt.core.dom.QualifiedType;
import org.eclipse.jdt.core.dom.RecordDeclaration;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclarationStatement;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Parses a Java compilation unit. Node ids and layout, as the caller relies on them:
 * <ul>
 * <li>0 compilation unit; 1 package declaration, child node 0 the name (tokens "a" "." "b")</li>
 * <li>4 class, 7 nested class: modifier tokens, then node 5 (tokens "class", name; child node the
 * 6 class body holding the members)</li>
 * <li>10 interface, 11 nested interface: modifier tokens, then node 12 (tokens "interface", name;
 * the members as child nodes)</li>
 * <li>6 class body; one whose parent is not 5 is an anonymous class</li>
 * <li>14 field: child node 0 the type, then one 15 declarator per variable, each with a 16 id node
 * whose token 0 is the name</li>
 * <li>19 method: child node 0 the 26 result type, child node 1 the 20 declarator (token 0 the name,
 * child node 0 the 21 parameters, one 22 per parameter with the 25 type as child node 0)</li>
 * <li>23 constructor: child node 0 the 21 parameters; 24 initializer</li>
 * </ul>
 * Comment tokens before a token hang from its specialToken: kind 2 line comment, 3 doc comment,
 * 4 block comment.
 */
public final class JSourceParser {

	static final int COMPILATION_UNIT = 0, PACKAGE = 1, CLASS = 4, UNMODIFIED_CLASS = 5, CLASS_BODY = 6,
		NESTED_CLASS = 7, INTERFACE = 10, NESTED_INTERFACE = 11, UNMODIFIED_INTERFACE = 12, FIELD = 14,
		VARIABLE_DECLARATOR = 15, VARIABLE_DECLARATOR_ID = 16, METHOD = 19, METHOD_DECLARATOR = 20,
		FORMAL_PARAMETERS = 21, FORMAL_PARAMETER = 22, CONSTRUCTOR = 23, INITIALIZER = 24, TYPE = 25,
		RESULT_TYPE = 26, NAME = 27;

	private final String source;

	private final CompilationUnit unit;

	private final List<?> comments;

	private JSourceParser(String source) {
		this.source = source;
		ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
		parser.setKind(ASTParser.K_COMPILATION_UNIT);
		Map<String, String> options = new HashMap<>();
		JavaCore.setComplianceOptions(JavaCore.latestSupportedJavaVersion(), options);
		parser.setCompilerOptions(options);
		parser.setSource(source.toCharArray());
		unit = (CompilationUnit) parser.createAST(null);
		comments = unit.getCommentList();
	}

	/**
	 * Reads the whole stream and returns the compilation unit node.
	 */
	public static ASTNode parse(InputStream in) {
		try {
			return new JSourceParser(new String(in.readAllBytes(), StandardCharsets.UTF_8)).build();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static String nodeName(int id) {
		return "node " + id;
	}

	private ASTNode build() {
		ASTNode root = new ASTNode(COMPILATION_UNIT, null, token(codeStart(0)));
		if (unit.getPackage() != null) {
			int start = codeStart(unit.getPackage().getName().getStartPosition());
			ASTNode pkg = new ASTNode(PACKAGE, root, token(codeStart(unit.getPackage().getStartPosition())));
			ASTNode name = new ASTNode(NAME, pkg, token(start));
			String[] parts = unit.getPackage().getName().getFullyQualifiedName().split("\\.");
			for (int i = 0; i < parts.length; i++) {
				if (i > 0) {
					name.addToken(new Token(".", Token.CODE, line(start), null));
				}
				name.addToken(new Token(parts[i], Token.CODE, line(start), null));
			}
		}
		for (Object type : unit.types()) {
			type((AbstractTypeDeclaration) type, root, false);
		}
		return root;
	}

	private void type(AbstractTypeDeclaration type, ASTNode parent, boolean nested) {
		boolean isInterface = type instanceof AnnotationTypeDeclaration
			|| (type instanceof TypeDeclaration && ((TypeDeclaration) type).isInterface());
		int id = isInterface ? (nested ? NESTED_INTERFACE : INTERFACE) : (nested ? NESTED_CLASS : CLASS);
		ASTNode decl = new ASTNode(id, parent, token(codeStart(type.getStartPosition())));
		modifiers(type.modifiers(), decl);

		int namePos = type.getName().getStartPosition();
		String keyword = isInterface ? "interface" : type instanceof EnumDeclaration ? "enum"
			: type instanceof RecordDeclaration ? "record" : "class";
		ASTNode unmodified = new ASTNode(isInterface ? UNMODIFIED_INTERFACE : UNMODIFIED_CLASS, decl, token(namePos));
		unmodified.addToken(new Token(keyword, Token.CODE, line(namePos), null));
		unmodified.addToken(new Token(type.getName().getIdentifier(), Token.CODE, line(namePos), null));

		ASTNode members = unmodified;
		if (!isInterface) {
			int open = source.indexOf('{', namePos);
			members = new ASTNode(CLASS_BODY, unmodified, token(open < 0 ? namePos : open));
		}
		if (type instanceof EnumDeclaration) {
			for (Object constant : ((EnumDeclaration) type).enumConstants()) {
				EnumConstantDeclaration ec = (EnumConstantDeclaration) constant;
				for (Object arg : ec.arguments()) {
					scan((org.eclipse.jdt.core.dom.ASTNode) arg, members);
				}
				if (ec.getAnonymousClassDeclaration() != null) {
					anonymous(ec.getAnonymousClassDeclaration(), members);
				}
			}
		}
		for (Object member : type.bodyDeclarations()) {
			member((BodyDeclaration) member, members);
		}
	}

	private void anonymous(AnonymousClassDeclaration anonymous, ASTNode parent) {
		ASTNode body = new ASTNode(CLASS_BODY, parent, token(anonymous.getStartPosition()));
		for (Object member : anonymous.bodyDeclarations()) {
			member((BodyDeclaration) member, body);
		}
	}

	private void member(BodyDeclaration member, ASTNode parent) {
		int start = codeStart(member.getStartPosition());
		if (member instanceof AbstractTypeDeclaration) {
			type((AbstractTypeDeclaration) member, parent, true);
		} else if (member instanceof FieldDeclaration) {
			FieldDeclaration field = (FieldDeclaration) member;
			ASTNode node = new ASTNode(FIELD, parent, token(start));
			modifiers(field.modifiers(), node);
			typeNode(TYPE, node, field.getType(), 0, false);
			for (Object f : field.fragments()) {
				VariableDeclarationFragment fragment = (VariableDeclarationFragment) f;
				ASTNode declarator = new ASTNode(VARIABLE_DECLARATOR, node, token(fragment.getStartPosition()));
				variableId(declarator, fragment.getName().getIdentifier(), fragment.getStartPosition());
				if (fragment.getInitializer() != null) {
					scan(fragment.getInitializer(), declarator);
				}
			}
		} else if (member instanceof MethodDeclaration) {
			MethodDeclaration method = (MethodDeclaration) member;
			int namePos = method.getName().getStartPosition();
			ASTNode node;
			if (method.isConstructor()) {
				node = new ASTNode(CONSTRUCTOR, parent, token(start));
				modifiers(method.modifiers(), node);
				node.addToken(new Token(method.getName().getIdentifier(), Token.CODE, line(namePos), null));
				parameters(node, method.parameters(), namePos);
			} else {
				node = new ASTNode(METHOD, parent, token(start));
				modifiers(method.modifiers(), node);
				typeNode(RESULT_TYPE, node, method.getReturnType2(), method.getExtraDimensions(), false);
				ASTNode declarator = new ASTNode(METHOD_DECLARATOR, node, token(namePos));
				declarator.addToken(new Token(method.getName().getIdentifier(), Token.CODE, line(namePos), null));
				parameters(declarator, method.parameters(), namePos);
			}
			if (method.getBody() != null) {
				scan(method.getBody(), node);
			}
		} else if (member instanceof AnnotationTypeMemberDeclaration) {
			AnnotationTypeMemberDeclaration element = (AnnotationTypeMemberDeclaration) member;
			int namePos = element.getName().getStartPosition();
			ASTNode node = new ASTNode(METHOD, parent, token(start));
			modifiers(element.modifiers(), node);
			typeNode(RESULT_TYPE, node, element.getType(), 0, false);
			ASTNode declarator = new ASTNode(METHOD_DECLARATOR, node, token(namePos));
			declarator.addToken(new Token(element.getName().getIdentifier(), Token.CODE, line(namePos), null));
			parameters(declarator, List.of(), namePos);
		} else if (member instanceof Initializer) {
			ASTNode node = new ASTNode(INITIALIZER, parent, token(start));
			scan(((Initializer) member).getBody(), node);
		}
	}

	private void parameters(ASTNode parent, List<?> parameters, int pos) {
		ASTNode params = new ASTNode(FORMAL_PARAMETERS, parent, token(pos));
		for (Object p : parameters) {
			SingleVariableDeclaration parameter = (SingleVariableDeclaration) p;
			ASTNode node = new ASTNode(FORMAL_PARAMETER, params, token(codeStart(parameter.getStartPosition())));
			typeNode(TYPE, node, parameter.getType(), parameter.getExtraDimensions(), parameter.isVarargs());
			variableId(node, parameter.getName().getIdentifier(), parameter.getName().getStartPosition());
		}
	}

	private void variableId(ASTNode parent, String name, int pos) {
		ASTNode id = new ASTNode(VARIABLE_DECLARATOR_ID, parent, token(pos));
		id.addToken(new Token(name, Token.CODE, line(pos), null));
	}

	/**
	 * A type node whose text is the type as the old parser saw it: no type arguments or
	 * annotations, a varargs parameter as an array.
	 */
	private void typeNode(int id, ASTNode parent, Type type, int extraDimensions, boolean varargs) {
		int pos = type.getStartPosition();
		ASTNode node = new ASTNode(id, parent, token(codeStart(pos)));
		StringBuilder text = new StringBuilder(typeText(type));
		for (int i = 0; i < extraDimensions + (varargs ? 1 : 0); i++) {
			text.append("[]");
		}
		node.addToken(new Token(text.toString(), Token.CODE, line(pos), null));
	}

	private static String typeText(Type type) {
		if (type instanceof ParameterizedType) {
			return typeText(((ParameterizedType) type).getType());
		} else if (type instanceof ArrayType) {
			ArrayType array = (ArrayType) type;
			return typeText(array.getElementType()) + "[]".repeat(array.getDimensions());
		} else if (type instanceof SimpleType) {
			return ((SimpleType) type).getName().getFullyQualifiedName();
		} else if (type instanceof QualifiedType) {
			return typeText(((QualifiedType) type).getQualifier()) + "." + ((QualifiedType) type).getName().getIdentifier();
		} else if (type instanceof NameQualifiedType) {
			NameQualifiedType qualified = (NameQualifiedType) type;
			return qualified.getQualifier().getFullyQualifiedName() + "." + qualified.getName().getIdentifier();
		}
		return type.toString();
	}

	/**
	 * Adds the anonymous and local classes found in code, outermost first and in source order.
	 */
	private void scan(org.eclipse.jdt.core.dom.ASTNode code, ASTNode container) {
		code.accept(new ASTVisitor() {
			public boolean visit(AnonymousClassDeclaration node) {
				anonymous(node, container);
				return false;
			}

			public boolean visit(TypeDeclarationStatement node) {
				type(node.getDeclaration(), container, true);
				return false;
			}
		});
	}

	private void modifiers(List<?> modifiers, ASTNode node) {
		for (Object m : modifiers) {
			if (m instanceof Modifier) {
				Modifier modifier = (Modifier) m;
				node.addToken(new Token(modifier.getKeyword().toString(), Token.CODE,
					line(modifier.getStartPosition()), null));
			}
		}
	}

	private int line(int pos) {
		return unit.getLineNumber(Math.max(0, Math.min(pos, source.length() > 0 ? source.length() - 1 : 0)));
	}

	/**
	 * The position of the first code character at or after pos, past blanks and comments.
	 */
	private int codeStart(int pos) {
		int i = pos;
		boolean moved = true;
		while (moved && i < source.length()) {
			moved = false;
			while (i < source.length() && Character.isWhitespace(source.charAt(i))) {
				i++;
				moved = true;
			}
			for (Object c : comments) {
				Comment comment = (Comment) c;
				if (comment.getStartPosition() == i) {
					i += comment.getLength();
					moved = true;
				}
			}
		}
		return i;
	}

	/**
	 * The code token at pos, with the comments just before it chained as special tokens.
	 */
	private Token token(int pos) {
		int end = pos;
		while (end < source.length() && Character.isJavaIdentifierPart(source.charAt(end))) {
			end++;
		}
		if (end == pos && pos < source.length()) {
			end++;
		}
		return new Token(source.substring(Math.min(pos, source.length()), end), Token.CODE, line(pos), commentsBefore(pos));
	}

	private Token commentsBefore(int pos) {
		Token first = null, last = null;
		int limit = pos;
		for (int i = comments.size() - 1; i >= 0; i--) {
			Comment comment = (Comment) comments.get(i);
			int end = comment.getStartPosition() + comment.getLength();
			if (end > limit) {
				continue;
			}
			if (source.substring(end, limit).trim().length() > 0) {
				break;
			}
			int kind = comment instanceof Javadoc ? Token.FORMAL_COMMENT
				: comment instanceof BlockComment ? Token.MULTI_LINE_COMMENT : Token.SINGLE_LINE_COMMENT;
			Token t = new Token(source.substring(comment.getStartPosition(), end), kind,
				line(comment.getStartPosition()), null);
			if (first == null) {
				first = t;
			} else {
				last.specialToken = t;
			}
			last = t;
			limit = comment.getStartPosition();
		}
		return first;
	}
}
