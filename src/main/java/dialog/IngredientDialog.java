package dialog;

/**
 * Type of ShoppingListAddItemFragment's ingredientDialog field, which nothing sets or uses.
 */
public final class IngredientDialog {
}
