/*
 * Answers each question by handing the Optional a one-off visitor, so the Optional's own accept
 * method picks the branch and no type checks or casts are needed.
 */
package com.melsato;

public final class OptionalUtilsImpl implements OptionalUtils {

  @Override
  public <T> boolean isNone(Optional<T> opt) {
    OptionalVisitor<Boolean, T> visitor = new OptionalVisitor<Boolean, T>() {

      @Override
      public Boolean visitNone(None<T> none) {
        return Boolean.TRUE;
      }

      @Override
      public Boolean visitSome(Some<T> some) {
        return Boolean.FALSE;
      }
    };
    return opt.accept(visitor);
  }

  @Override
  public <T> boolean isSome(Optional<T> opt) {
    OptionalVisitor<Boolean, T> visitor = new OptionalVisitor<Boolean, T>() {

      @Override
      public Boolean visitNone(None<T> none) {
        return Boolean.FALSE;
      }

      @Override
      public Boolean visitSome(Some<T> some) {
        return Boolean.TRUE;
      }
    };
    return opt.accept(visitor);
  }

  @Override
  public <T> void onSome(Optional<T> opt, final Closure<T> closure) {
    OptionalVisitor<Void, T> visitor = new OptionalVisitor<Void, T>() {

      @Override
      public Void visitNone(None<T> none) {
        return null;
      }

      @Override
      public Void visitSome(Some<T> some) {
        // Runs the closure only for a present value; an empty Optional does nothing.
        closure.execute(some.object());
        return null;
      }
    };
    // The null result is ignored; it exists only because a Void visitor must return something.
    opt.accept(visitor);
  }
}
